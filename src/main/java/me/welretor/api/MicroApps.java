/*
 * Names the app's micro-app kinds, each paired with a route name, and resolves a name back to its
 * constant.
 */
package me.welretor.api;

public enum MicroApps {
  TOPIC("topic"),
  AGENDA("agenda"),
  FAVORITES("favorites"),
  PROFILE("profile"),
  LEADERBOARD("leaderboard"),
  TOPICINFO("topicinfo"),
  WEB("web"),
  USERS("users"),
  UNIVERSALFEED("universalFeed"),
  ITEM("item"),
  UPDATE("update"),
  FRIENDS("friends"),
  BADGES("badges"),
  AGENDAGROUP("agendagroup"),
  SUBJECTS("subjects"),
  SURVEY("survey"),
  SETTINGS("settings"),
  MAP("map"),
  PHOTOFEED("photofeed"),
  ABOUT("about"),
  ACTIVITYFEED("activityfeed"),
  ERROR("error"),
  LEADS("leads"),
  QRCODESCANNER("qrcodescanner"),
  POLL("poll"),
  MESSAGES("messages"),
  CHANNELS("channels"),
  UNKNOWN("unknown"),
  MEETINGS("meetings"),
  TARGETEDOFFERS("targetedoffers"),
  MORE_MENU("more_menu"),
  EXTENSIONS("extensions"),
  NOTIFICATIONS("notifications");

  private String name;

  MicroApps(String name) {
    this.name = name;
  }

  /**
   * A linear, case-insensitive scan. For example, "AGENDA" returns AGENDA. A null or unmatched
   * name returns UNKNOWN rather than throwing.
   */
  public static MicroApps getMicroAppByName(String name) {
    for (MicroApps microApp : values()) {
      if (microApp.name.equalsIgnoreCase(name)) {
        return microApp;
      }
    }
    return UNKNOWN;
  }
 }
