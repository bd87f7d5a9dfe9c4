package com.pelverix.http.resp;

import com.pelverix.model.User;
import com.pelverix.util.AppPreferences;
import java.io.Serializable;
import java.net.URLEncoder;

/**
 * Page urls with no setters; each getter may return null.
 */
public class RespURLInfo implements Serializable {
	private static final long serialVersionUID = 1L;

	private String userAgreement;
	private String vipDesc;
	private String weekendLucky;
	private String exchangeRecord;
	private String feedbackPre;
	private String helpUrl;

	public String getUserAgreement() {
		return userAgreement;
	}

	public String getVipDesc() {
		return vipDesc;
	}

	public String getWeekendLucky() {
		return weekendLucky;
	}

	public String getExchangeRecord() {
		return exchangeRecord;
	}

	public String getFeedbackPre() {
		return feedbackPre;
	}

	public String getHelpUrl() {
		return helpUrl;
	}

	/**
	 * An H5 url that checks the user's login: the url with the book id (when given) and the stored
	 * user's id added to its query.
	 */
	public static String makeCheckTokenUrl(String url, String bookId) {
		// url must not be null; indexOf would throw NullPointerException.
		StringBuilder sb = new StringBuilder(url);
		// An existing query gets "&", otherwise "?". E.g. "a?x=1" with book "7" and user "9" gives
		// "a?x=1&bookId=7&userId=9".
		char sep = url.indexOf('?') >= 0 ? '&' : '?';
		try {
			if (bookId != null && bookId.length() > 0) {
				sb.append(sep).append("bookId=").append(URLEncoder.encode(bookId, "UTF-8"));
				sep = '&';
			}
			User user = AppPreferences.getUser();
			if (user != null && user.getUserID() != null) {
				sb.append(sep).append("userId=").append(URLEncoder.encode(user.getUserID(), "UTF-8"));
			}
		} catch (java.io.UnsupportedEncodingException e) {
			// Every Java platform supports UTF-8, so this branch is not reached in practice.
			throw new IllegalStateException(e);
		}
		return sb.toString();
	}
}
