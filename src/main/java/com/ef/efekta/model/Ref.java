/*
 * Serializable id holder whose target is stored once, after loading, by the resolvers in this
 * package.
 */
package com.ef.efekta.model;

import com.google.common.base.Preconditions;

import java.io.Serializable;

public class Ref<E> implements Serializable {
	private static final long serialVersionUID = 368429016410035589L;

	protected String id;
	protected E ref;

	public String getId() {
		return id;
	}

    public String getRawId() {
        // A null id gives null, an id without '!' is returned as is, and otherwise the text after
        // the first '!' is returned, e.g. unit!7 gives 7.
        return id == null ? null : !id.contains("!") ? id : id.substring(id.indexOf("!") + 1);
    }

	public E get() {
		return ref;
	}

	/**
	 * Package-private, so only this package fills refs. It throws IllegalStateException once a
	 * non-null target is stored; after set(null) the ref can be set again.
	 */
	void set(E ref) {
        Preconditions.checkState(this.ref == null);
		this.ref = ref;
	}
}
