/*
 * Base for stored entities, giving each the annotated _id key.
 */
package com.solnonix.android.sdk.entity;

import com.lidroid.xutils.db.annotation.Id;

public abstract class EntityBase {
    @Id
    private long _id;

    public long getId() {
        return _id;
    }

    public void setId(long id) {
        this._id = id;
    }

}
