/*
 * Public-field invite data: title, description, image and a nested Land with type, parameter count
 * and one parameter.
 */
package com.pelverix.model;

public class InviteInfo {

    public String title;

    public String desc;

    public String img;

    public Land land;

    public static class Land{

        public int landType;

        public int paramCount;

        public String landType_help;

        public String param1;

    }

}
