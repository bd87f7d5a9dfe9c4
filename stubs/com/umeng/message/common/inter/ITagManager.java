// Stand-in for umeng push com.umeng.message.common.inter.ITagManager: the result of a tag request.
package com.umeng.message.common.inter;

public interface ITagManager {

    class Result {
        public String status;
        public String errors;

        public Result(String status, String errors) {
            this.status = status;
            this.errors = errors;
        }
    }
}
