// Stand-in for QMBForm's FormItemDescriptor: the tag and title shared by sections and rows.
package com.quemb.qmbform.descriptor;

public abstract class FormItemDescriptor {

    protected String mTag;
    protected String mTitle;

    public String getTag() {
        return mTag;
    }

    public String getTitle() {
        return mTitle;
    }

    public void setTitle(String title) {
        mTitle = title;
    }
}
