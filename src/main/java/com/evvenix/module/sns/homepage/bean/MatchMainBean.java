/*
 * Holds one item's background, logo and name strings, plus two integer fields named focus and
 * is_focus and a nested MatchMainBean of the same type. The class has only getters and setters,
 * with no checks or conversion, so any value set is returned unchanged.
 */
package com.evvenix.module.sns.homepage.bean;

import com.evvenix.bean.BaseBean;

public class MatchMainBean extends BaseBean {
    
    private String background;
    
    /**
     * Both int fields default to 0 until set, so a missing value cannot be told apart from an
     * explicit 0.
     */
    private int    focus;
    
    private int    is_focus;
    
    private String logo;
    
    private String name;
    
    /**
     * Public and also reachable through its accessors, so both paths read and write the same
     * reference; it is null until set.
     */
    public MatchMainBean matchMainBean;
    
    public void setMatchMainBean(MatchMainBean matchMainBean) {
        this.matchMainBean = matchMainBean;
    }
    
    public MatchMainBean getMatchMainBean() {
        return this.matchMainBean;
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
