package com.pelverix.model;

import java.io.Serializable;

/**
 * A user's id, icon, nick and intro. It is Serializable, so serialVersionUID must stay fixed for
 * stored copies to read back.
 */
public class UserItem implements Serializable {
	private static final long serialVersionUID = 1L;

	private String id;
	private String icon;
	private String nick;
	private String intro;

	public String getId() {
		return id;
	}

	public String getIcon() {
		return icon;
	}

	public String getNick() {
		return nick;
	}

	public String getIntro() {
		return intro;
	}

	public void setNick(String nick) {
		this.nick = nick;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setIntro(String intro) {
		this.intro = intro;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}
}
