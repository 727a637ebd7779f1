// Stand-in for the Facebook SDK: the result type reported after a share.
package com.facebook.share;

public interface Sharer {
    class Result {
        public Result() {
        }
    }
}
