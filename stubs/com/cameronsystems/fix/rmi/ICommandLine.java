/*
 * Stand-in for the command line of a FIX engine application (the type that getCommandLine
 * returns), which cannot be had here. Its name is this stand-in's own.
 */
package com.cameronsystems.fix.rmi;

import com.cameronsystems.util.text.table.TableSet;

import java.rmi.Remote;
import java.rmi.RemoteException;

public interface ICommandLine extends Remote {

  /** Runs one command line, such as "help" or "s_connect #1", and returns its output. */
  TableSet processCommand(String command) throws RemoteException;
}
