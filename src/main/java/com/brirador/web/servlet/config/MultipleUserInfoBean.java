package com.brirador.web.servlet.config;

/**
 * One row of the multiple user grid: a user and its position in the grid.
 */
public class MultipleUserInfoBean extends UserBean {

  private int index;

  public int getIndex() {
    return index;
  }

  public void setIndex(int index) {
    this.index = index;
  }
}
