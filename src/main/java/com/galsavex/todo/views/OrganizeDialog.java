/*
 * Shows a dialog built on a drawer layout that holds two lists with drag support: a drawer list
 * fed by DrawerAdapter, and a main list fed by OrganizeAdapter inside a PullableLayout, where
 * pulling clears completed tasks. The constructor builds both lists and wires their drag, swipe,
 * animator and decoration helpers. It then either opens the drawer at once or runs at most one of
 * a chain of one-time tutorial steps, each recorded as a flag in TutorialHelper. Callers use
 * refreshOrganize and refreshDrawer to reload either list after outside changes, and onStart
 * resizes the window each time the dialog starts.
 */
package com.galsavex.todo.views;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.drawable.NinePatchDrawable;
import android.os.Handler;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AccelerateDecelerateInterpolator;

import drag.DragDropManager;
import animator.DrawerItemAnimator;
import animator.OrganizeItemAnimator;
import wrapper.WrapperAdapter;
import decoration.DividerDecoration;
import decoration.ShadowDecoration;
import swipe.SwipeManager;
import organize.DrawerAdapter;
import app.organize.OrganizeAdapter;

import com.galsavex.todo.R;
import com.galsavex.todo.utils.CategoryUtils;
import com.galsavex.todo.utils.TutorialHelper;
import com.galsavex.todo.widget.WidgetProvider;

public class OrganizeDialog extends AlertDialog {

    /**
     * A field initializer runs after the AlertDialog super constructor returns but before the
     * constructor body, so the inflated layout is ready when setView is called.
     */
    private DrawerLayout drawer = (DrawerLayout) getLayoutInflater().inflate(R.layout.organize_layout, null);

    private OrganizeAdapter organizeAdapter;

    private DrawerAdapter drawerAdapter;

    private PullableLayout pullableLayout;

    public OrganizeDialog(Context context, boolean openNow) {
        super(context);

        setView(drawer);

        // Set up the drawer list with items from the DrawerAdapter
        drawerAdapter = new DrawerAdapter(context);
        // In the drawer list, drag is on and swipe is off, so its items can be reordered but not
        // swiped away.
        final DragDropManager drawerDragManager = new DragDropManager();
        drawerDragManager.setInterpolator(new AccelerateDecelerateInterpolator());
        drawerDragManager.setDragScale(0.75f);
        drawerDragManager.setDragEnabled(true);
        drawerDragManager.setSwipeEnabled(false);
        RecyclerView drawerRecyclerView = (RecyclerView) drawer.findViewById(R.id.drawer_recycler_view);
        drawerRecyclerView.setLayoutManager(new LinearLayoutManager(context));
        // RecyclerView gets the drag manager's wrapper rather than drawerAdapter itself, while
        // refreshDrawer still reloads through drawerAdapter.
        drawerRecyclerView.setAdapter(drawerDragManager.wrapAdapter(drawerAdapter));
        drawerRecyclerView.setItemAnimator(new DrawerItemAnimator());
        drawerRecyclerView.setHasFixedSize(true);
        drawerDragManager.attachToRecyclerView(drawerRecyclerView);

        // Set up the PullableLayout once in the constructor
        pullableLayout = (PullableLayout) drawer.findViewById(R.id.pullable_layout);
        // A pull waits 400 ms, clears the completed tasks, then ends the spinner 80 ms later. organizeAdapter
        // is assigned further down, but this only runs after a pull, once the constructor has
        // finished.
        pullableLayout.setOnRefreshListener(new PullableLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                pullableLayout.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        organizeAdapter.clearCompletedTasks();
                        pullableLayout.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                pullableLayout.setRefreshing(false);
                            }
                        }, 80L);
                    }
                }, 400L);
            }
        });

        // Set up the organize list
        organizeAdapter = new OrganizeAdapter(context);
        final DragDropManager organizeDragManager = new DragDropManager();
        // The shadow resource is cast to NinePatchDrawable, so it must be a nine-patch or the cast
        // throws ClassCastException.
        organizeDragManager.setDraggingShadow((NinePatchDrawable) context.getDrawable(R.drawable.item_shadow_dragging));
        organizeDragManager.setInterpolator(new AccelerateDecelerateInterpolator());
        organizeDragManager.setDragScale(0.75f);
        final WrapperAdapter wrapperAdapter = new WrapperAdapter();
        final OrganizeItemAnimator organizeItemAnimator = new OrganizeItemAnimator();
        organizeItemAnimator.setSupportsChangeAnimations(false);
        final SwipeManager swipeManager = new SwipeManager();
        swipeManager.setLongPressDragEnabled(true);
        swipeManager.setSwipeEnabled(true);
        RecyclerView organizeRecyclerView = (RecyclerView) pullableLayout.findViewById(R.id.organize_recycler_view);
        organizeRecyclerView.setLayoutManager(new LinearLayoutManager(context));
        // The adapters are wrapped in two layers: organizeAdapter goes inside the drag manager's
        // wrapper, which goes inside wrapperAdapter. RecyclerView only sees the outermost wrapper,
        // and refreshOrganize goes through organizeAdapter.
        organizeRecyclerView.setAdapter(wrapperAdapter.wrap(organizeDragManager.wrapAdapter(organizeAdapter)));
        organizeRecyclerView.setItemAnimator(organizeItemAnimator);
        // RecyclerView draws item decorations in the order they are added, so the shadow is drawn
        // before the divider. This drawable also has to be a nine-patch for its cast.
        organizeRecyclerView.addItemDecoration(new ShadowDecoration((NinePatchDrawable) context.getDrawable(R.drawable.item_shadow_no_overdraw)));
        organizeRecyclerView.addItemDecoration(new DividerDecoration(context.getDrawable(R.drawable.list_divider), true));
        organizeRecyclerView.setHasFixedSize(true);
        // The swipe manager, the wrapper and the drag manager are each attached to the same
        // RecyclerView after its adapter and layout manager are set.
        swipeManager.attachToRecyclerView(organizeRecyclerView);
        wrapperAdapter.attachToRecyclerView(organizeRecyclerView);
        organizeDragManager.attachToRecyclerView(organizeRecyclerView);

        // With openNow set, every tutorial check below is skipped.
        if (openNow) {
            // Opens the drawer shortly after the dialog is shown
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    drawer.openDrawer(Gravity.LEFT);
                }
            }, 25L);
        }
        else {
            // Tutorial hints, each shown only once
            final TutorialHelper tutorial = new TutorialHelper(context);
            // On the first opening the flag is set and all widgets are refreshed.
            if (!tutorial.hasFlag("organize_opened")) {
                tutorial.setFlag("organize_opened");
                WidgetProvider.updateAll(context);
            }
            // The else-if chain runs at most one hint per opening. The first time, the drawer
            // opens itself after 600 ms. The next time, a tap hint shows until the user opens the
            // drawer. After that, if categories have changed and none has been reordered, the
            // tutorial's own drawer listener is attached.
            if (!tutorial.hasFlag("organize_drawer_opened")) {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Open the drawer once automatically
                        drawer.openDrawer(Gravity.LEFT);
                        // The flag is set only when the delayed runnable actually runs, after the
                        // drawer has opened.
                        tutorial.setFlag("organize_drawer_opened");
                    }
                }, 600L);
            }
            else if (!tutorial.hasFlag("organize_drawer_opened_by_user")) {
                // The listener stays registered for the life of the dialog, so the flag is set
                // again on every later opening.
                drawer.addDrawerListener(new DrawerLayout.SimpleDrawerListener() {
                    @Override
                    public void onDrawerOpened(View drawerView) {
                        tutorial.setFlag("organize_drawer_opened_by_user");
                    }
                });
                tutorial.showTapHint(pullableLayout);
            }
            else if (!tutorial.hasFlag("organize_drawer_category_reordered") && CategoryUtils.hasCategoriesChanged(context)) {
                tutorial.attachDrawerListener(drawer);
            }
        }
    }

    public void refreshOrganize() {
        organizeAdapter.reloadItems();
    }

    public void refreshDrawer() {
        drawerAdapter.reloadItems();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The dialog takes 17/25 of the screen height
        WindowManager.LayoutParams params = getWindow().getAttributes();
        // The height is multiplied before dividing to keep integer precision. For example, a 1920
        // px tall display gives 1920 * 17 / 25 = 32640 / 25 = 1305 px, with the .6 dropped.
        params.height = getContext().getResources().getDisplayMetrics().heightPixels * 17 / 25;
        getWindow().setAttributes(params);
    }
}
