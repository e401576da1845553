/*
 * Wraps a response whose attributes carry a result code, a list of CircleInfo entries and one
 * UserInfo object.
 */
package com.sybevex.starkitchensink.vo;

import java.util.List;

public class CircleRep {
    ResultData attributes;

    public ResultData getAttributes() {
        return attributes;
    }

    public void setAttributes(ResultData attributes) {
        this.attributes = attributes;
    }

    /**
     * Non-static inner class, so each ResultData instance holds a reference to an enclosing
     * CircleRep; its fields are package-private.
     */
    public class ResultData {
        int ResultCode;
        List<CircleInfo> list;

        public int getResultCode() {
            return ResultCode;
        }

        public void setResultCode(int resultCode) {
            ResultCode = resultCode;
        }

        public List<CircleInfo> getList() {
            return list;
        }

        public void setList(List<CircleInfo> list) {
            this.list = list;
        }

        public UserInfo getObj() {
            return obj;
        }

        public void setObj(UserInfo obj) {
            this.obj = obj;
        }

        UserInfo obj;
    }
}
