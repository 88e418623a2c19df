package com.brirador.neuron.gui.blotter;

/**
 * The blotters of the GUI client, by the blotter code that a custom column keeps (IPTSDATA).
 * The client's own catalogue of blotter names is not part of this program, so a blotter is
 * named by its code.
 */
public class BlotterType {

  private BlotterType() {
  }

  /** The display name of the blotter with this code. */
  public static String getBlotterName(Integer blotterCode) {
    return "Blotter " + blotterCode;
  }
}
