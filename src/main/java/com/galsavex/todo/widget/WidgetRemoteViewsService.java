/*
 * Supplies the widget list with a WidgetViewsFactory built on the application context; the
 * request's widget ID is not used.
 */
package com.galsavex.todo.widget;

import android.content.Intent;
import android.widget.RemoteViewsService;

public class WidgetRemoteViewsService extends RemoteViewsService {
    @Override
    public RemoteViewsFactory onGetViewFactory(Intent intent) {
        return new WidgetViewsFactory(this.getApplicationContext());
    }
}
