/*
 * Contract for setting a view's empty view, publicly or internally.
 */
package com.valtano.pulltorefresh.base;

import android.view.View;

public interface EmptyViewMethodAccessor {

	public void setEmptyView(View emptyView);

	public void setEmptyViewInternal(View emptyView);

}
