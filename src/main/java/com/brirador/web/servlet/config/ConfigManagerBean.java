/*
 * Holds the page state for comparing and copying configuration between a source user and a
 * destination user. Each side has a selected user ID, a list of candidate user IDs, and its own
 * lists of destinations, views, layouts, custom columns and profiles. The pointOfView list names
 * the sections shown, and each isView method tests it for one fixed section name. Setters store
 * the caller's list objects directly, with only the two user ID list setters replacing null.
 */
package com.brirador.web.servlet.config;

import java.util.ArrayList;

/**
 * Placed ahead of the doc comment; silences unchecked warnings from the raw ArrayList fields.
 */
@SuppressWarnings("unchecked")
/** This is a bean that maintains the state beans for the ConfigManagerServlet run.  */
public class ConfigManagerBean extends AbstractConfigBean {
  /**
   * Action names are plain text; ACTION_ADD is "copy to", not "add".
   */
  public static final String ACTION_ADD = "copy to";
  public static final String ACTION_REMOVE = "remove";
  public static final String ACTION_VIEW = "select option";

  private String destinationUserID;
  private ArrayList destUserIDs;    // String list of user IDs
  private String sourceUserID;
  private ArrayList srcUserIDs;     // String list of user IDs
  /**
   * Element types are not fixed by these raw lists; the bean stores and returns the same list
   * objects it is given.
   */
  private ArrayList sourceDestinations;
  private ArrayList destDestinations;
  private ArrayList sourceViews;
  private ArrayList destViews;
  private ArrayList sourceLayouts;
  private ArrayList destLayouts;
  private ArrayList sourceCustomColumns;
  private ArrayList destCustomColumns;
  private ArrayList sourceProfiles;
  private ArrayList destProfiles;
  /**
   * Starts holding only "destinations", so a new bean reports isViewDestinations true and every
   * other isView method false.
   */
  private ArrayList pointOfView = new ArrayList();
  
  public ConfigManagerBean() {
    pointOfView.add("destinations");
  }
  
  public ArrayList getSourceDestinations() {
    return sourceDestinations;
  }
  public void setSourceDestinations(ArrayList sourceDestinations) {
    this.sourceDestinations = sourceDestinations;
  }
  public ArrayList getDestDestinations() {
    return destDestinations;
  }
  public void setDestDestinations(ArrayList destDestinations) {
    this.destDestinations = destDestinations;
  }
  public ArrayList getSourceViews() {
    return sourceViews;
  }
  public void setSourceViews(ArrayList sourceView) {
    this.sourceViews = sourceView;
  }
  public ArrayList getDestViews() {
    return destViews;
  }
  public void setDestViews(ArrayList destView) {
    this.destViews = destView;
  }
  public ArrayList getSourceLayouts() {
    return sourceLayouts;
  }
  public void setSourceLayouts(ArrayList sourceLayout) {
    this.sourceLayouts = sourceLayout;
  }
  public ArrayList getDestLayouts() {
    return destLayouts;
  }
  public void setDestLayouts(ArrayList destLayout) {
    this.destLayouts = destLayout;
  }
  public ArrayList getDestCustomColumns() {
    return destCustomColumns;
  }
  public void setDestCustomColumns(ArrayList destCustomColumns) {
    this.destCustomColumns = destCustomColumns;
  }
  public ArrayList getSourceCustomColumns() {
    return sourceCustomColumns;
  }
  public void setSourceCustomColumns(ArrayList sourceCustomColumns) {
    this.sourceCustomColumns = sourceCustomColumns;
  }
  public ArrayList getSourceProfiles() {
    return sourceProfiles;
  }
  public void setSourceProfiles(ArrayList sourceProfile) {
    this.sourceProfiles = sourceProfile;
  }
  public ArrayList getDestProfiles() {
    return destProfiles;
  }
  public void setDestProfiles(ArrayList destProfile) {
    this.destProfiles = destProfile;
  }
  public ArrayList getPointOfView() {
    return pointOfView;
  }
  /**
   * Must not be null, since every isView method calls contains on this list.
   */
  public void setPointOfView(ArrayList pointOfView) {
    this.pointOfView = pointOfView;
  }
  public String getDestinationUserID() {
    return destinationUserID;
  }
  public void setDestinationUserID(String destinationUserID) {
    this.destinationUserID = destinationUserID;
  }
  public String getSourceUserID() {
    return sourceUserID;
  }
  public void setSourceUserID(String sourceUserID) {
    this.sourceUserID = sourceUserID;
  }

  public ArrayList getDestinationUserIDs() {
    return destUserIDs;
  }

  public void setDestinationUserIDs(ArrayList userIDs) {
    // Null becomes an empty list, so after any set the getter never yields null; before the first
    // set it still returns null.
    if (userIDs == null)
      userIDs = new ArrayList();
    this.destUserIDs = userIDs;
  }

  public ArrayList getSourceUserIDs() {
    return srcUserIDs;
  }

  public void setSourceUserIDs(ArrayList userIDs) {
    if (userIDs == null) 
      userIDs = new ArrayList();
    this.srcUserIDs = userIDs;
  }
  
  public boolean isViewDestinations() {
    // Matches are exact and case-sensitive, so "Destinations" would not count.
    return pointOfView.contains("destinations");
  }
  
  public boolean isViewViews() {
    return pointOfView.contains("views");
  }
  
  public boolean isViewLayouts() {
    return pointOfView.contains("layouts");
  }
  
  public boolean isViewCustomColumns() {
    // The section name contains a space: "custom columns".
    return pointOfView.contains("custom columns");
  }

  public boolean isViewFilters() {
    return pointOfView.contains("filters");
  }
  
  public boolean isViewProfiles() {
    return pointOfView.contains("profiles");
  }
  
}
