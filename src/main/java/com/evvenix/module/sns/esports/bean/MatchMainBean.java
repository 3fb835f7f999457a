/*
 * Holds three strings (background, logo, name) and two ints (focus, is_focus) with plain
 * accessors, plus a link to another MatchMainBean.
 */
package com.evvenix.module.sns.esports.bean;

import com.evvenix.bean.BaseBean;

public class MatchMainBean extends BaseBean {

  private String background;
  private int focus;
  private int is_focus;
  private String logo;
  private String name;

  /**
   * Public and also settable through accessors, so it can be reached either way; it may point to
   * any instance, including this one, and is null until set.
   */
  public MatchMainBean matchMainBean;

  public void setMatchMainBean(MatchMainBean matchMainBean) {
    this.matchMainBean = matchMainBean;
  }

  public MatchMainBean getMatchMainBean() {
    return matchMainBean;
  }

  public String getBackground() {
    return background;
  }

  public void setBackground(String background) {
    this.background = background;
  }

  public int getFocus() {
    return focus;
  }

  public void setFocus(int focus) {
    this.focus = focus;
  }

  public int getIs_focus() {
    return is_focus;
  }

  public void setIs_focus(int is_focus) {
    this.is_focus = is_focus;
  }

  public String getLogo() {
    return logo;
  }

  public void setLogo(String logo) {
    this.logo = logo;
  }

  public String getName() {
    return name;
  }

  public void setName(String name) {
    this.name = name;
  }
}
