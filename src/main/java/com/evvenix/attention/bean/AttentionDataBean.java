/*
 * Holds one followed entry (its focus_id, game short and full name, role type, logos, name, follow
 * flag and owning user) plus a local is_update flag that neither full constructor sets. The
 * ten-argument and nine-argument constructors differ in argument order and coverage. Most fields
 * are public as well as having getters and setters, so callers may use either route.
 */
package com.evvenix.attention.bean;

public class AttentionDataBean  {

    public String focus_id;
    public String game;
    public String role_type;
    public String logo;
    public String game_logo;
    public String name;
    /**
     * Kept private, unlike most fields, so it is reached only through getIs_focus and setIs_focus.
     * It is an int, not a boolean.
     */
    private int is_focus;
    /**
     * Starts false and changes only through setIs_update. No constructor sets it, yet toString
     * prints it.
     */
    private boolean is_update=false;
    public String user_id;
    public String user_name;
    public String game_name;

    /**
     * game_name comes last here and user_name is set. is_update stays false.
     */
    public AttentionDataBean(String focus_id, String game, String role_type, String logo, String game_logo, String name, int is_focus, String user_id, String user_name,String game_name) {
        this.focus_id = focus_id;
        this.game = game;
        this.role_type = role_type;
        this.logo = logo;
        this.game_logo = game_logo;
        this.name = name;
        this.is_focus = is_focus;
        this.user_id = user_id;
        this.user_name = user_name;
        this.game_name=game_name;
    }

    /**
     * game_name sits third, right after game. Since both are Strings, swapping them still compiles
     * and fills the wrong fields. user_name is left null.
     */
    public AttentionDataBean(String focus_id, String game,String game_name, String role_type, String logo, String game_logo, String name, int is_focus, String user_id) {
        this.focus_id = focus_id;
        this.game = game;
        this.game_name=game_name;
        this.role_type = role_type;
        this.logo = logo;
        this.game_logo = game_logo;
        this.name = name;
        this.is_focus = is_focus;
        this.user_id = user_id;
    }


    /**
     * Leaves every String null and is_focus at 0, for setters or a parser to fill.
     */
    public AttentionDataBean() {
    }

    public String getGame_name() {
        return game_name;
    }

    public void setGame_name(String game_name) {
        this.game_name = game_name;
    }

    public String getGame_logo() {
        return game_logo;
    }

    public void setGame_logo(String game_logo) {
        this.game_logo = game_logo;
    }

    /**
     * Returns the local flag set by setIs_update. It is false for any bean whose setter was never
     * called.
     */
    public boolean is_update() {
        return is_update;
    }

    public void setIs_update(boolean is_update) {
        this.is_update = is_update;
    }

    public String getUser_id() {
        return user_id;
    }

    public void setUser_id(String user_id) {
        this.user_id = user_id;
    }

    public String getUser_name() {
        return user_name;
    }

    public void setUser_name(String user_name) {
        this.user_name = user_name;
    }

    public int getIs_focus() {
        return is_focus;
    }

    public void setIs_focus(int is_focus) {
        this.is_focus = is_focus;
    }

    public String getFocus_id() {
        return focus_id;
    }

    public void setFocus_id(String focus_id) {
        this.focus_id = focus_id;
    }

    public String getGame() {
        return game;
    }

    public void setGame(String game) {
        this.game = game;
    }

    public String getRole_type() {
        return role_type;
    }

    public void setRole_type(String role_type) {
        this.role_type = role_type;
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

    @Override
    public String toString() {
        // game_name is left out, so two beans that differ only in game_name print the same text.
        return "AttentionDataBean{" +
                "focus_id='" + focus_id + '\'' +
                ", game='" + game + '\'' +
                ", role_type='" + role_type + '\'' +
                ", logo='" + logo + '\'' +
                ", game_logo='" + game_logo + '\'' +
                ", name='" + name + '\'' +
                ", is_focus=" + is_focus +
                ", is_update=" + is_update +
                ", user_id='" + user_id + '\'' +
                ", user_name='" + user_name + '\'' +
                '}';
    }
}
