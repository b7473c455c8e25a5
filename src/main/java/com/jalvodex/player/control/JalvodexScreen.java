/*
 * Wraps the player's surface view so that a broad set of SurfaceView and View callbacks, setters
 * and getters leave a trace. Every override here calls the superclass method with the arguments it
 * was given and passes its own method name to PlayerLogger.screenLog. Any result comes back
 * unchanged, so behaviour is that of JalvodexScreenControl plus one screenLog call per entry.
 * Overrides that return a value make the screenLog call before super, while most void ones make it
 * after, and that choice fixes the order in which nested calls appear. The class holds no fields
 * and adds no call-order rules of its own.
 */
package com.jalvodex.player.control;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.Region;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.IBinder;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.TouchDelegate;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.accessibility.AccessibilityEvent;
import android.view.animation.Animation;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;

import com.jalvodex.util.PlayerLogger;

import java.util.ArrayList;

public class JalvodexScreen extends JalvodexScreenControl{

	/**
	 * Both constructors only hand their arguments up. With no fields in this class, a superclass
	 * constructor that calls one of the overrides below finds nothing uninitialized here, though
	 * such calls still reach screenLog.
	 */
	public JalvodexScreen(Context context) {
		super(context);
	}
	
	/**
	 * Used when the view is inflated from XML. The attrs are passed straight up, and no attribute
	 * is read in this class.
	 */
	public JalvodexScreen(Context context, AttributeSet attrs){
		super(context, attrs);
	}

	// SurfaceView Function
	@Override
	protected void dispatchDraw(Canvas canvas) {
		// The entry is written only after super.dispatchDraw returns, so entries from any child
		// drawing it triggers come first within the same frame.
		super.dispatchDraw(canvas);
		PlayerLogger.screenLog("dispatchDraw");
	}

	/**
	 * View.draw runs onDraw and dispatchDraw inside super.draw, and all three log after super.
	 * When all three run, one frame therefore traces as "onDraw", "dispatchDraw", "draw",
	 * innermost first.
	 */
	@Override
	public void draw(Canvas canvas) {
		super.draw(canvas);
		 PlayerLogger.screenLog("draw");
	}

	/**
	 * A SurfaceView hook. The entry is written before super, so it remains even if super throws,
	 * and the boolean result is returned exactly as super computed it.
	 */
	@Override
	public boolean gatherTransparentRegion(Region region){
		PlayerLogger.screenLog("gatherTransparentRegion");
		return super.gatherTransparentRegion(region);
	}

	/**
	 * Each lookup adds an entry, so a caller that fetches the holder repeatedly shows up as
	 * repeated "getHolder" lines, not one line per surface.
	 */
	@Override
	public SurfaceHolder getHolder() {
		PlayerLogger.screenLog("getHolder");
		return super.getHolder();
	}

	/**
	 * Attach and detach both log after super, so each entry marks a transition the superclass has
	 * already finished handling. A view attached, detached and reattached leaves the pairs in that
	 * order.
	 */
	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		PlayerLogger.screenLog("onAttachedToWindow");
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		PlayerLogger.screenLog("onDetachedFromWindow");
	}

	/**
	 * A parent may measure the same child more than once in one layout pass. Each run adds its own
	 * entry, written after super has already set the measured size.
	 */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		PlayerLogger.screenLog("onMeasure");
	}

	/**
	 * The tag carries none of w, h, oldw or oldh. A first layout at 1280x720 and a later resize
	 * from 720x1280 to 1280x720 leave identical "onSizeChanged" entries.
	 */
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		PlayerLogger.screenLog("onSizeChanged");
	}

	/**
	 * If visibility reaches here through dispatchWindowVisibilityChanged, this entry is written
	 * before that method's own entry, because both log after super.
	 */
	@Override
	protected void onWindowVisibilityChanged(int visibility) {
		super.onWindowVisibilityChanged(visibility);
		PlayerLogger.screenLog("onWindowVisibilityChanged");
	}

	/**
	 * Logged after super. Any visibility callbacks that super triggers on this view through
	 * virtual dispatch leave their entries before "setVisibility".
	 */
	@Override
	public void setVisibility(int visibility) {
		super.setVisibility(visibility);
		PlayerLogger.screenLog("setVisibility");
	}

	/**
	 * Both z-order setters log after super, so a call that throws inside super leaves no entry.
	 */
	@Override
	public void setZOrderMediaOverlay(boolean isMediaOverlay) {
		super.setZOrderMediaOverlay(isMediaOverlay);
		PlayerLogger.screenLog("setZOrderMediaOverlay");
	}

	@Override
	public void setZOrderOnTop(boolean onTop) {
		super.setZOrderOnTop(onTop);
		PlayerLogger.screenLog("setZOrderOnTop");
	}

	// SurfaceView Function end

	// View function
	
	@Override
	public void addFocusables(ArrayList<View> views, int direction, int focusableMode) {
		// Both addFocusables overloads use the same tag, so the trace cannot tell them apart. If
		// the two-argument form reaches the three-argument one through super, a single call yields
		// two entries.
		super.addFocusables(views, direction, focusableMode);
		PlayerLogger.screenLog("addFocusables");
	}

	@Override
	public void addFocusables(ArrayList<View> views, int direction) {
		super.addFocusables(views, direction);
		PlayerLogger.screenLog("addFocusables");
	}

	@Override
	public void addTouchables(ArrayList<View> views) {
		super.addTouchables(views);
		PlayerLogger.screenLog("addTouchables");
	}

	/**
	 * All three awakenScrollBars overloads log before super under one tag. A call that reaches
	 * another overload through super is counted once per overload it passes through.
	 */
	@Override
	protected boolean awakenScrollBars() {
		PlayerLogger.screenLog("awakenScrollBars");
		return super.awakenScrollBars();
	}

	@Override
	protected boolean awakenScrollBars(int startDelay, boolean invalidate) {
		PlayerLogger.screenLog("awakenScrollBars");
		return super.awakenScrollBars(startDelay, invalidate);
	}

	@Override
	protected boolean awakenScrollBars(int startDelay) {
		PlayerLogger.screenLog("awakenScrollBars");
		return super.awakenScrollBars(startDelay);
	}

	@Override
	public void bringToFront() {
		super.bringToFront();
		PlayerLogger.screenLog("bringToFront");
	}

	/**
	 * Both buildDrawingCache overloads share a tag and log after super, once the cache has been
	 * built or rebuilt.
	 */
	@Override
	public void buildDrawingCache() {
		super.buildDrawingCache();
		PlayerLogger.screenLog("buildDrawingCache");
	}

	@Override
	public void buildDrawingCache(boolean autoScale) {
		super.buildDrawingCache(autoScale);
		PlayerLogger.screenLog("buildDrawingCache");
	}

	@Override
	public void cancelLongPress() {
		super.cancelLongPress();
		PlayerLogger.screenLog("cancelLongPress");
	}

	/**
	 * Logged before super. The boolean decision about the proxy view is returned exactly as super
	 * makes it.
	 */
	@Override
	public boolean checkInputConnectionProxy(View view) {
		PlayerLogger.screenLog("checkInputConnectionProxy");
		return super.checkInputConnectionProxy(view);
	}

	@Override
	public void clearAnimation() {
		super.clearAnimation();
		PlayerLogger.screenLog("clearAnimation");
	}

	@Override
	public void clearFocus() {
		super.clearFocus();
		PlayerLogger.screenLog("clearFocus");
	}

	/**
	 * The six compute*Scroll* getters log before returning super's value. Scroll-bar drawing that
	 * queries them through virtual dispatch adds entries on each redraw that reads them.
	 */
	@Override
	protected int computeHorizontalScrollExtent() {
		PlayerLogger.screenLog("computeHorizontalScrollExtent");
		return super.computeHorizontalScrollExtent();
	}

	@Override
	protected int computeHorizontalScrollOffset() {
		PlayerLogger.screenLog("computeHorizontalScrollOffset");
		return super.computeHorizontalScrollOffset();
	}

	@Override
	protected int computeHorizontalScrollRange() {
		PlayerLogger.screenLog("computeHorizontalScrollRange");
		return super.computeHorizontalScrollRange();
	}

	/**
	 * Logged after super. Any scroller state advanced by super is already applied by the time this
	 * entry appears.
	 */
	@Override
	public void computeScroll() {
		super.computeScroll();
		PlayerLogger.screenLog("computeScroll");
	}

	@Override
	protected int computeVerticalScrollExtent() {
		PlayerLogger.screenLog("computeVerticalScrollExtent");
		return super.computeVerticalScrollExtent();
	}

	@Override
	protected int computeVerticalScrollOffset() {
		PlayerLogger.screenLog("computeVerticalScrollOffset");
		return super.computeVerticalScrollOffset();
	}

	@Override
	protected int computeVerticalScrollRange() {
		PlayerLogger.screenLog("computeVerticalScrollRange");
		return super.computeVerticalScrollRange();
	}

	@Override
	public void createContextMenu(ContextMenu menu) {
		super.createContextMenu(menu);
		PlayerLogger.screenLog("createContextMenu");
	}

	@Override
	public void destroyDrawingCache() {
		super.destroyDrawingCache();
		PlayerLogger.screenLog("destroyDrawingCache");
	}

	/**
	 * View routes this to onConfigurationChanged, and both log after super. A single configuration
	 * change therefore traces as "onConfigurationChanged" followed by
	 * "dispatchConfigurationChanged".
	 */
	@Override
	public void dispatchConfigurationChanged(Configuration newConfig) {
		super.dispatchConfigurationChanged(newConfig);
		PlayerLogger.screenLog("dispatchConfigurationChanged");
	}

	/**
	 * View passes the hint on to onDisplayHint. Both log after super, so "onDisplayHint" appears
	 * first.
	 */
	@Override
	public void dispatchDisplayHint(int hint) {
		super.dispatchDisplayHint(hint);
		PlayerLogger.screenLog("dispatchDisplayHint");
	}

	/**
	 * Logged before super. For a key press that super hands to onKeyDown or onKeyUp,
	 * "dispatchKeyEvent" comes first and the handler's entry follows.
	 */
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		PlayerLogger.screenLog("dispatchKeyEvent");
		return super.dispatchKeyEvent(event);
	}

	/**
	 * Logged before super, so this entry precedes "onKeyPreIme" whenever super forwards the event
	 * there.
	 */
	@Override
	public boolean dispatchKeyEventPreIme(KeyEvent event) {
		PlayerLogger.screenLog("dispatchKeyEventPreIme");
		return super.dispatchKeyEventPreIme(event);
	}

	/**
	 * Logged before super. If super routes the shortcut to onKeyShortcut, that entry follows this
	 * one.
	 */
	@Override
	public boolean dispatchKeyShortcutEvent(KeyEvent event) {
		PlayerLogger.screenLog("dispatchKeyShortcutEvent");
		return super.dispatchKeyShortcutEvent(event);
	}

	/**
	 * Logged before super. The returned flag still decides whether the event is considered fully
	 * populated.
	 */
	@Override
	public boolean dispatchPopulateAccessibilityEvent(AccessibilityEvent event) {
		PlayerLogger.screenLog("dispatchPopulateAccessibilityEvent");
		return super.dispatchPopulateAccessibilityEvent(event);
	}

	/**
	 * Part of the restore chain restoreHierarchyState -> dispatchRestoreInstanceState ->
	 * onRestoreInstanceState. All three log after super, so a restore traces innermost first:
	 * "onRestoreInstanceState", "dispatchRestoreInstanceState", "restoreHierarchyState".
	 */
	@Override
	protected void dispatchRestoreInstanceState(SparseArray<Parcelable> container) {
		super.dispatchRestoreInstanceState(container);
		PlayerLogger.screenLog("dispatchRestoreInstanceState");
	}

	/**
	 * In the matching save chain, onSaveInstanceState logs before super and the two outer methods
	 * log after. A save therefore traces as "onSaveInstanceState", "dispatchSaveInstanceState",
	 * "saveHierarchyState".
	 */
	@Override
	protected void dispatchSaveInstanceState(SparseArray<Parcelable> container) {
		super.dispatchSaveInstanceState(container);
		PlayerLogger.screenLog("dispatchSaveInstanceState");
	}

	/**
	 * Logged after super has propagated the pressed state. setPressed calls reaching here leave
	 * this entry ahead of "setPressed".
	 */
	@Override
	protected void dispatchSetPressed(boolean pressed) {
		super.dispatchSetPressed(pressed);
		PlayerLogger.screenLog("dispatchSetPressed");
	}

	/**
	 * Same ordering as dispatchSetPressed: this entry lands before the "setSelected" entry of the
	 * call that triggered it.
	 */
	@Override
	protected void dispatchSetSelected(boolean selected) {
		super.dispatchSetSelected(selected);
		PlayerLogger.screenLog("dispatchSetSelected");
	}

	/**
	 * Logged before super, so each MotionEvent of a gesture (down, moves, up) adds one
	 * "dispatchTouchEvent" line. When super passes the event to onTouchEvent, an "onTouchEvent"
	 * line follows it.
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		PlayerLogger.screenLog("dispatchTouchEvent");
		return super.dispatchTouchEvent(event);
	}

	/**
	 * Logged before super. Trackball events that super passes to onTrackballEvent add a second
	 * entry after this one.
	 */
	@Override
	public boolean dispatchTrackballEvent(MotionEvent event) {
		PlayerLogger.screenLog("dispatchTrackballEvent");
		return super.dispatchTrackballEvent(event);
	}

	/**
	 * Logged before super. The boolean tells the caller whether this view consumed the focus move.
	 */
	@Override
	public boolean dispatchUnhandledMove(View focused, int direction) {
		PlayerLogger.screenLog("dispatchUnhandledMove");
		return super.dispatchUnhandledMove(focused, direction);
	}

	/**
	 * View routes this to onVisibilityChanged. Since both log after super, "onVisibilityChanged"
	 * is written first.
	 */
	@Override
	protected void dispatchVisibilityChanged(View changedView, int visibility) {
		super.dispatchVisibilityChanged(changedView, visibility);
		PlayerLogger.screenLog("dispatchVisibilityChanged");
	}

	/**
	 * Routed by View to onWindowFocusChanged. Both log after super, so that entry precedes this
	 * one.
	 */
	@Override
	public void dispatchWindowFocusChanged(boolean hasFocus) {
		super.dispatchWindowFocusChanged(hasFocus);
		PlayerLogger.screenLog("dispatchWindowFocusChanged");
	}

	/**
	 * View routes this to onWindowVisibilityChanged. Both log after super, so
	 * "onWindowVisibilityChanged" appears before this line.
	 */
	@Override
	public void dispatchWindowVisibilityChanged(int visibility) {
		super.dispatchWindowVisibilityChanged(visibility);
		PlayerLogger.screenLog("dispatchWindowVisibilityChanged");
	}

	/**
	 * Logged after super, once drawable states already reflect the change. refreshDrawableState
	 * leads here, so its entry follows this one.
	 */
	@Override
	protected void drawableStateChanged() {
		super.drawableStateChanged();
		PlayerLogger.screenLog("drawableStateChanged");
	}

	/**
	 * Logged before super. The focused view, or null when super finds none, is returned as is.
	 */
	@Override
	public View findFocus() {
		PlayerLogger.screenLog("findFocus");
		return super.findFocus();
	}

	/**
	 * Logged before super. The insets Rect is passed through untouched, and super's consumed flag
	 * is returned.
	 */
	@Override
	protected boolean fitSystemWindows(Rect insets) {
		PlayerLogger.screenLog("fitSystemWindows");
		return super.fitSystemWindows(insets);
	}

	@Override
	public View focusSearch(int direction) {
		PlayerLogger.screenLog("focusSearch");
		return super.focusSearch(direction);
	}

	/**
	 * Logged after super, once the layout-needed mark is set. Unlike requestLayout, this does not
	 * itself ask the parent for a new pass.
	 */
	@Override
	public void forceLayout() {
		super.forceLayout();
		PlayerLogger.screenLog("forceLayout");
	}

	/**
	 * From here on, plain getters each add one entry per read. Because Java dispatches virtually,
	 * reads made by the superclass's own code also pass through these overrides and add entries.
	 */
	@Override
	public Animation getAnimation() {
		PlayerLogger.screenLog("getAnimation");
		return super.getAnimation();
	}

	/**
	 * Logged before super. The result may be null while the view is not attached to a window.
	 */
	@Override
	public IBinder getApplicationWindowToken() {
		PlayerLogger.screenLog("getApplicationWindowToken");
		return super.getApplicationWindowToken();
	}

	@Override
	public Drawable getBackground() {
		PlayerLogger.screenLog("getBackground");
		return super.getBackground();
	}

	@Override
	public int getBaseline() {
		PlayerLogger.screenLog("getBaseline");
		return super.getBaseline();
	}

	/**
	 * The four fading-edge strength getters and the four padding-offset getters each log before
	 * returning super's value. A frame that draws fading edges may read several of them.
	 */
	@Override
	protected float getBottomFadingEdgeStrength() {
		PlayerLogger.screenLog("getBottomFadingEdgeStrength");
		return super.getBottomFadingEdgeStrength();
	}

	@Override
	protected int getBottomPaddingOffset() {
		PlayerLogger.screenLog("getBottomPaddingOffset");
		return super.getBottomPaddingOffset();
	}

	@Override
	public CharSequence getContentDescription() {
		PlayerLogger.screenLog("getContentDescription");
		return super.getContentDescription();
	}

	@Override
	protected ContextMenu.ContextMenuInfo getContextMenuInfo() {
		PlayerLogger.screenLog("getContextMenuInfo");
		return super.getContextMenuInfo();
	}

	/**
	 * Both getDrawingCache overloads log under one tag before super. If the cache is built lazily
	 * inside super, a "buildDrawingCache" entry follows this one.
	 */
	@Override
	public Bitmap getDrawingCache() {
		PlayerLogger.screenLog("getDrawingCache");
		return super.getDrawingCache();
	}

	@Override
	public Bitmap getDrawingCache(boolean autoScale) {
		PlayerLogger.screenLog("getDrawingCache");
		return super.getDrawingCache(autoScale);
	}

	@Override
	public int getDrawingCacheBackgroundColor() {
		PlayerLogger.screenLog("getDrawingCacheBackgroundColor");
		return super.getDrawingCacheBackgroundColor();
	}

	@Override
	public int getDrawingCacheQuality() {
		PlayerLogger.screenLog("getDrawingCacheQuality");
		return super.getDrawingCacheQuality();
	}

	/**
	 * Logged after super has filled outRect, so the entry marks a completed write into the
	 * caller's Rect.
	 */
	@Override
	public void getDrawingRect(Rect outRect) {
		super.getDrawingRect(outRect);
		PlayerLogger.screenLog("getDrawingRect");
	}

	@Override
	public long getDrawingTime() {
		PlayerLogger.screenLog("getDrawingTime");
		return super.getDrawingTime();
	}

	@Override
	public ArrayList<View> getFocusables(int direction) {
		PlayerLogger.screenLog("getFocusables");
		return super.getFocusables(direction);
	}

	/**
	 * Logged after super writes into r. The Rect passed in is the caller's, and this method keeps
	 * no copy.
	 */
	@Override
	public void getFocusedRect(Rect r) {
		super.getFocusedRect(r);
		PlayerLogger.screenLog("getFocusedRect");
	}

	/**
	 * Logged before super. The boolean is false when no part of the view is visible, and r and
	 * globalOffset are filled by super.
	 */
	@Override
	public boolean getGlobalVisibleRect(Rect r, Point globalOffset) {
		PlayerLogger.screenLog("getGlobalVisibleRect");
		return super.getGlobalVisibleRect(r, globalOffset);
	}

	/**
	 * Logged before super. The Handler may be null while the view has no attach info, and callers
	 * still see that null.
	 */
	@Override
	public Handler getHandler() {
		PlayerLogger.screenLog("getHandler");
		return super.getHandler();
	}

	/**
	 * Unlike most void overrides here, this one logs before super. The entry is therefore written
	 * even if filling outRect fails.
	 */
	@Override
	public void getHitRect(Rect outRect) {
		PlayerLogger.screenLog("getHitRect");
		super.getHitRect(outRect);
	}

	@Override
	public int getHorizontalFadingEdgeLength() {
		PlayerLogger.screenLog("getHorizontalFadingEdgeLength");
		return super.getHorizontalFadingEdgeLength();
	}

	@Override
	protected int getHorizontalScrollbarHeight() {
		PlayerLogger.screenLog("getHorizontalScrollbarHeight");
		return super.getHorizontalScrollbarHeight();
	}

	/**
	 * getId is an ordinary accessor, so every id lookup, including ones made by the superclass's
	 * own code through virtual dispatch, adds an entry.
	 */
	@Override
	public int getId() {
		PlayerLogger.screenLog("getId");
		return super.getId();
	}
	
	/**
	 * Logged before super. The flag itself is set only through setKeepScreenOn below.
	 */
	@Override
	public boolean getKeepScreenOn() {
		PlayerLogger.screenLog("getKeepScreenOn");
		return super.getKeepScreenOn();
	}

	@Override
	public KeyEvent.DispatcherState getKeyDispatcherState() {
		PlayerLogger.screenLog("getKeyDispatcherState");
		return super.getKeyDispatcherState();
	}

	@Override
	public ViewGroup.LayoutParams getLayoutParams() {
		PlayerLogger.screenLog("getLayoutParams");
		return super.getLayoutParams();
	}


	@Override
	protected float getLeftFadingEdgeStrength() {
		PlayerLogger.screenLog("getLeftFadingEdgeStrength");
		return super.getLeftFadingEdgeStrength();
	}

	@Override
	protected int getLeftPaddingOffset() {
		PlayerLogger.screenLog("getLeftPaddingOffset");
		return super.getLeftPaddingOffset();
	}

	/**
	 * Both location methods log after super has written x and y into location[0] and location[1].
	 * The caller's array is expected to hold at least two ints.
	 */
	@Override
	public void getLocationInWindow(int[] location) {
		super.getLocationInWindow(location);
		PlayerLogger.screenLog("getLocationInWindow");
	}

	@Override
	public void getLocationOnScreen(int[] location) {
		super.getLocationOnScreen(location);
		PlayerLogger.screenLog("getLocationOnScreen");
	}

	/**
	 * The four next-focus id getters log before super and return the id set through the matching
	 * setNextFocus*Id, unchanged.
	 */
	@Override
	public int getNextFocusDownId() {
		PlayerLogger.screenLog("getNextFocusDownId");
		return super.getNextFocusDownId();
	}

	@Override
	public int getNextFocusLeftId() {
		PlayerLogger.screenLog("getNextFocusLeftId");
		return super.getNextFocusLeftId();
	}

	@Override
	public int getNextFocusRightId() {
		PlayerLogger.screenLog("getNextFocusRightId");
		return super.getNextFocusRightId();
	}

	@Override
	public int getNextFocusUpId() {
		PlayerLogger.screenLog("getNextFocusUpId");
		return super.getNextFocusUpId();
	}

	@Override
	public OnFocusChangeListener getOnFocusChangeListener() {
		PlayerLogger.screenLog("getOnFocusChangeListener");
		return super.getOnFocusChangeListener();
	}

	/**
	 * The four padding getters are read during measuring, layout and drawing by code that calls
	 * them, so a single pass can add several padding entries.
	 */
	@Override
	public int getPaddingBottom() {
		PlayerLogger.screenLog("getPaddingBottom");
		return super.getPaddingBottom();
	}

	@Override
	public int getPaddingLeft() {
		PlayerLogger.screenLog("getPaddingLeft");
		return super.getPaddingLeft();
	}

	@Override
	public int getPaddingRight() {
		PlayerLogger.screenLog("getPaddingRight");
		return super.getPaddingRight();
	}

	@Override
	public int getPaddingTop() {
		PlayerLogger.screenLog("getPaddingTop");
		return super.getPaddingTop();
	}

	/**
	 * Logged before super. Resource lookups made elsewhere through getResources() on this view
	 * each add an entry.
	 */
	@Override
	public Resources getResources() {
		PlayerLogger.screenLog("getResources");
		return super.getResources();
	}

	@Override
	protected float getRightFadingEdgeStrength() {
		PlayerLogger.screenLog("getRightFadingEdgeStrength");
		return super.getRightFadingEdgeStrength();
	}

	@Override
	protected int getRightPaddingOffset() {
		PlayerLogger.screenLog("getRightPaddingOffset");
		return super.getRightPaddingOffset();
	}

	@Override
	public View getRootView() {
		PlayerLogger.screenLog("getRootView");
		return super.getRootView();
	}

	@Override
	public int getScrollBarStyle() {
		PlayerLogger.screenLog("getScrollBarStyle");
		return super.getScrollBarStyle();
	}

	@Override
	public int getSolidColor() {
		PlayerLogger.screenLog("getSolidColor");
		return super.getSolidColor();
	}

	@Override
	protected int getSuggestedMinimumHeight() {
		PlayerLogger.screenLog("getSuggestedMinimumHeight");
		return super.getSuggestedMinimumHeight();
	}

	@Override
	protected int getSuggestedMinimumWidth() {
		PlayerLogger.screenLog("getSuggestedMinimumWidth");
		return super.getSuggestedMinimumWidth();
	}

	/**
	 * Both getTag overloads share a tag. The keyed form returns null when nothing was stored under
	 * that key by setTag(int, Object).
	 */
	@Override
	public Object getTag() {
		PlayerLogger.screenLog("getTag");
		return super.getTag();
	}

	@Override
	public Object getTag(int key) {
		PlayerLogger.screenLog("getTag");
		return super.getTag(key);
	}

	@Override
	protected float getTopFadingEdgeStrength() {
		PlayerLogger.screenLog("getTopFadingEdgeStrength");
		return super.getTopFadingEdgeStrength();
	}

	@Override
	protected int getTopPaddingOffset() {
		PlayerLogger.screenLog("getTopPaddingOffset");
		return super.getTopPaddingOffset();
	}

	/**
	 * Logged before super. The delegate set through setTouchDelegate, or null, is returned.
	 */
	@Override
	public TouchDelegate getTouchDelegate() {
		PlayerLogger.screenLog("getTouchDelegate");
		return super.getTouchDelegate();
	}

	@Override
	public ArrayList<View> getTouchables() {
		PlayerLogger.screenLog("getTouchables");
		return super.getTouchables();
	}

	@Override
	public int getVerticalFadingEdgeLength() {
		PlayerLogger.screenLog("getVerticalFadingEdgeLength");
		return super.getVerticalFadingEdgeLength();
	}

	@Override
	public int getVerticalScrollbarWidth() {
		PlayerLogger.screenLog("getVerticalScrollbarWidth");
		return super.getVerticalScrollbarWidth();
	}

	/**
	 * Logged before super. Each listener registration made through this view's observer costs one
	 * entry.
	 */
	@Override
	public ViewTreeObserver getViewTreeObserver() {
		PlayerLogger.screenLog("getViewTreeObserver");
		return super.getViewTreeObserver();
	}

	/**
	 * Each visibility read adds an entry, including reads made while super handles other calls, so
	 * this tag can dominate a trace.
	 */
	@Override
	public int getVisibility() {
		PlayerLogger.screenLog("getVisibility");
		return super.getVisibility();
	}

	@Override
	protected int getWindowAttachCount() {
		PlayerLogger.screenLog("getWindowAttachCount");
		return super.getWindowAttachCount();
	}

	@Override
	public IBinder getWindowToken() {
		PlayerLogger.screenLog("getWindowToken");
		return super.getWindowToken();
	}

	@Override
	public int getWindowVisibility() {
		PlayerLogger.screenLog("getWindowVisibility");
		return super.getWindowVisibility();
	}

	/**
	 * Like getHitRect, this void override logs before super, so the entry precedes the write into
	 * outRect.
	 */
	@Override
	public void getWindowVisibleDisplayFrame(Rect outRect) {
		PlayerLogger.screenLog("getWindowVisibleDisplayFrame");
		super.getWindowVisibleDisplayFrame(outRect);
	}

	@Override
	public boolean hasFocus() {
		PlayerLogger.screenLog("hasFocus");
		return super.hasFocus();
	}

	@Override
	public boolean hasFocusable() {
		PlayerLogger.screenLog("hasFocusable");
		return super.hasFocusable();
	}

	@Override
	public boolean hasWindowFocus() {
		PlayerLogger.screenLog("hasWindowFocus");
		return super.hasWindowFocus();
	}

	/**
	 * All three invalidate overloads log after super under one tag. invalidate(0, 0, 100, 50) and
	 * invalidate() therefore read identically in the trace.
	 */
	@Override
	public void invalidate() {
		super.invalidate();
		PlayerLogger.screenLog("invalidate");
	}

	@Override
	public void invalidate(int l, int t, int r, int b) {
		super.invalidate(l, t, r, b);
		PlayerLogger.screenLog("invalidate");
	}

	@Override
	public void invalidate(Rect dirty) {
		super.invalidate(dirty);
		PlayerLogger.screenLog("invalidate");
	}

	/**
	 * Logged after super, which acts only if verifyDrawable accepts the drawable. That check may
	 * leave its own "verifyDrawable" entry first.
	 */
	@Override
	public void invalidateDrawable(Drawable drawable) {
		super.invalidateDrawable(drawable);
		PlayerLogger.screenLog("invalidateDrawable");
	}

	/**
	 * The is* predicates from here down each log before returning super's flag unchanged. Reads
	 * made during event handling by super itself add entries too.
	 */
	@Override
	public boolean isClickable() {
		PlayerLogger.screenLog("isClickable");
		return super.isClickable();
	}

	@Override
	public boolean isDrawingCacheEnabled() {
		PlayerLogger.screenLog("isDrawingCacheEnabled");
		return super.isDrawingCacheEnabled();
	}

	@Override
	public boolean isDuplicateParentStateEnabled() {
		PlayerLogger.screenLog("isDuplicateParentStateEnabled");
		return super.isDuplicateParentStateEnabled();
	}

	@Override
	public boolean isEnabled() {
		PlayerLogger.screenLog("isEnabled");
		return super.isEnabled();
	}

	@Override
	public boolean isFocused() {
		PlayerLogger.screenLog("isFocused");
		return super.isFocused();
	}

	@Override
	public boolean isHapticFeedbackEnabled() {
		PlayerLogger.screenLog("isHapticFeedbackEnabled");
		return super.isHapticFeedbackEnabled();
	}

	@Override
	public boolean isHorizontalFadingEdgeEnabled() {
		PlayerLogger.screenLog("isHorizontalFadingEdgeEnabled");
		return super.isHorizontalFadingEdgeEnabled();
	}

	@Override
	public boolean isHorizontalScrollBarEnabled() {
		PlayerLogger.screenLog("isHorizontalScrollBarEnabled");
		return super.isHorizontalScrollBarEnabled();
	}

	@Override
	public boolean isInEditMode() {
		PlayerLogger.screenLog("isInEditMode");
		return super.isInEditMode();
	}

	@Override
	public boolean isInTouchMode() {
		PlayerLogger.screenLog("isInTouchMode");
		return super.isInTouchMode();
	}

	@Override
	public boolean isLayoutRequested() {
		PlayerLogger.screenLog("isLayoutRequested");
		return super.isLayoutRequested();
	}

	@Override
	public boolean isLongClickable() {
		PlayerLogger.screenLog("isLongClickable");
		return super.isLongClickable();
	}

	/**
	 * Logged before super. The opacity answer affects how the surface area is composited, and it
	 * is returned unaltered.
	 */
	@Override
	public boolean isOpaque() {
		PlayerLogger.screenLog("isOpaque");
		return super.isOpaque();
	}

	/**
	 * Logged before super. When super returns true, the four padding-offset getters above may be
	 * consulted next.
	 */
	@Override
	protected boolean isPaddingOffsetRequired() {
		PlayerLogger.screenLog("isPaddingOffsetRequired");
		return super.isPaddingOffsetRequired();
	}

	@Override
	public boolean isPressed() {
		PlayerLogger.screenLog("isPressed");
		return super.isPressed();
	}

	@Override
	public boolean isSaveEnabled() {
		PlayerLogger.screenLog("isSaveEnabled");
		return super.isSaveEnabled();
	}

	@Override
	public boolean isScrollbarFadingEnabled() {
		PlayerLogger.screenLog("isScrollbarFadingEnabled");
		return super.isScrollbarFadingEnabled();
	}

	@Override
	public boolean isSelected() {
		PlayerLogger.screenLog("isSelected");
		return super.isSelected();
	}

	@Override
	public boolean isShown() {
		PlayerLogger.screenLog("isShown");
		return super.isShown();
	}

	@Override
	public boolean isSoundEffectsEnabled() {
		PlayerLogger.screenLog("isSoundEffectsEnabled");
		return super.isSoundEffectsEnabled();
	}

	@Override
	public boolean isVerticalFadingEdgeEnabled() {
		PlayerLogger.screenLog("isVerticalFadingEdgeEnabled");
		return super.isVerticalFadingEdgeEnabled();
	}

	@Override
	public boolean isVerticalScrollBarEnabled() {
		PlayerLogger.screenLog("isVerticalScrollBarEnabled");
		return super.isVerticalScrollBarEnabled();
	}

	/**
	 * Both offset methods log after super has moved the view's edges by the signed offset. An
	 * offset of -20 shifts left or top by 20 pixels before the entry appears.
	 */
	@Override
	public void offsetLeftAndRight(int offset) {
		super.offsetLeftAndRight(offset);
		PlayerLogger.screenLog("offsetLeftAndRight");
	}

	@Override
	public void offsetTopAndBottom(int offset) {
		super.offsetTopAndBottom(offset);
		PlayerLogger.screenLog("offsetTopAndBottom");
	}

	/**
	 * Animation start and end both log after super, so the entries bracket the animation as the
	 * superclass saw it.
	 */
	@Override
	protected void onAnimationEnd() {
		super.onAnimationEnd();
		PlayerLogger.screenLog("onAnimationEnd");
	}

	@Override
	protected void onAnimationStart() {
		super.onAnimationStart();
		PlayerLogger.screenLog("onAnimationStart");
	}


	/**
	 * Logged before super. An input method framework querying this view leaves an entry whether
	 * the answer is true or false.
	 */
	@Override
	public boolean onCheckIsTextEditor() {
		PlayerLogger.screenLog("onCheckIsTextEditor");
		return super.onCheckIsTextEditor();
	}

	/**
	 * Logged after super. In the dispatchConfigurationChanged chain this entry is written first.
	 */
	@Override
	protected void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		PlayerLogger.screenLog("onConfigurationChanged");
	}

	@Override
	protected void onCreateContextMenu(ContextMenu menu) {
		super.onCreateContextMenu(menu);
		PlayerLogger.screenLog("onCreateContextMenu");
	}

	/**
	 * Logged before super. The returned state array is sized by super with room for extraSpace
	 * extra entries.
	 */
	@Override
	protected int[] onCreateDrawableState(int extraSpace) {
		PlayerLogger.screenLog("onCreateDrawableState");
		return super.onCreateDrawableState(extraSpace);
	}

	/**
	 * Logged before super. Whatever InputConnection super returns, possibly null, goes back to the
	 * input method with outAttrs as super left it.
	 */
	@Override
	public InputConnection onCreateInputConnection(EditorInfo outAttrs) {
		PlayerLogger.screenLog("onCreateInputConnection");
		return super.onCreateInputConnection(outAttrs);
	}

	@Override
	protected void onDisplayHint(int hint) {
		super.onDisplayHint(hint);
		PlayerLogger.screenLog("onDisplayHint");
	}

	/**
	 * Logged after super.onDraw. If setWillNotDraw(true) is in effect, the framework may skip
	 * onDraw and this entry never appears.
	 */
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		PlayerLogger.screenLog("onDraw");
	}

	/**
	 * Runs once after XML inflation completes and logs after super, so any work super does there
	 * precedes the entry.
	 */
	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		PlayerLogger.screenLog("onFinishInflate");
	}

	@Override
	public void onFinishTemporaryDetach() {
		super.onFinishTemporaryDetach();
		PlayerLogger.screenLog("onFinishTemporaryDetach");
	}

	/**
	 * Logged after super. previouslyFocusedRect may be null, and it is passed through without
	 * being read here.
	 */
	@Override
	protected void onFocusChanged(boolean gainFocus, int direction, Rect previouslyFocusedRect) {
		super.onFocusChanged(gainFocus, direction, previouslyFocusedRect);
		PlayerLogger.screenLog("onFocusChanged");
	}

	/**
	 * The six onKey* handlers log before super and return its consumed flag. A key press traces as
	 * "dispatchKeyEvent" then "onKeyDown", and its release as "dispatchKeyEvent" then "onKeyUp".
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		PlayerLogger.screenLog("onKeyDown");
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onKeyLongPress(int keyCode, KeyEvent event) {
		PlayerLogger.screenLog("onKeyLongPress");
		return super.onKeyLongPress(keyCode, event);
	}

	@Override
	public boolean onKeyMultiple(int keyCode, int repeatCount, KeyEvent event) {
		PlayerLogger.screenLog("onKeyMultiple");
		return super.onKeyMultiple(keyCode, repeatCount, event);
	}

	@Override
	public boolean onKeyPreIme(int keyCode, KeyEvent event) {
		PlayerLogger.screenLog("onKeyPreIme");
		return super.onKeyPreIme(keyCode, event);
	}

	@Override
	public boolean onKeyShortcut(int keyCode, KeyEvent event) {
		PlayerLogger.screenLog("onKeyShortcut");
		return super.onKeyShortcut(keyCode, event);
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		PlayerLogger.screenLog("onKeyUp");
		return super.onKeyUp(keyCode, event);
	}

	/**
	 * Logged after super. changed tells super whether the bounds moved, but the entry reads the
	 * same either way.
	 */
	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		PlayerLogger.screenLog("onLayout");
	}

	/**
	 * Logged after super. State restored by super is in place before this innermost entry of the
	 * restore chain is written.
	 */
	@Override
	protected void onRestoreInstanceState(Parcelable state) {
		super.onRestoreInstanceState(state);
		PlayerLogger.screenLog("onRestoreInstanceState");
	}

	/**
	 * Logged before super, so the save chain traces this entry first. The Parcelable is returned
	 * exactly as super built it.
	 */
	@Override
	protected Parcelable onSaveInstanceState() {
		PlayerLogger.screenLog("onSaveInstanceState");
		return super.onSaveInstanceState();
	}

	/**
	 * Logged after super. The old and new scroll positions are not in the tag, so scrolling from
	 * (0,0) to (0,40) reads like any other scroll.
	 */
	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		PlayerLogger.screenLog("onScrollChanged");
	}


	/**
	 * Logged before super. The returned flag tells the caller whether the view applies alpha
	 * itself.
	 */
	@Override
	protected boolean onSetAlpha(int alpha) {
		PlayerLogger.screenLog("onSetAlpha");
		return super.onSetAlpha(alpha);
	}

	/**
	 * Temporary detach start and finish both log after super and bracket a detach that does not go
	 * through onDetachedFromWindow.
	 */
	@Override
	public void onStartTemporaryDetach() {
		super.onStartTemporaryDetach();
		PlayerLogger.screenLog("onStartTemporaryDetach");
	}

	/**
	 * Logged before super. The consumed flag returned by super is what dispatchTouchEvent sees.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		PlayerLogger.screenLog("onTouchEvent");
		return super.onTouchEvent(event);
	}

	@Override
	public boolean onTrackballEvent(MotionEvent event) {
		PlayerLogger.screenLog("onTrackballEvent");
		return super.onTrackballEvent(event);
	}

	@Override
	protected void onVisibilityChanged(View changedView, int visibility) {
		super.onVisibilityChanged(changedView, visibility);
		PlayerLogger.screenLog("onVisibilityChanged");
	}

	@Override
	public void onWindowFocusChanged(boolean hasWindowFocus) {
		super.onWindowFocusChanged(hasWindowFocus);
		PlayerLogger.screenLog("onWindowFocusChanged");
	}

	/**
	 * Logged before super, so this entry precedes anything the click listener does. The result is
	 * true when a listener ran.
	 */
	@Override
	public boolean performClick() {
		PlayerLogger.screenLog("performClick");
		return super.performClick();
	}

	/**
	 * Both haptic overloads log before super under one tag. If the one-argument form reaches the
	 * two-argument one through super, one call yields two entries.
	 */
	@Override
	public boolean performHapticFeedback(int feedbackConstant, int flags) {
		PlayerLogger.screenLog("performHapticFeedback");
		return super.performHapticFeedback(feedbackConstant, flags);
	}

	@Override
	public boolean performHapticFeedback(int feedbackConstant) {
		PlayerLogger.screenLog("performHapticFeedback");
		return super.performHapticFeedback(feedbackConstant);
	}

	@Override
	public boolean performLongClick() {
		PlayerLogger.screenLog("performLongClick");
		return super.performLongClick();
	}

	/**
	 * Logged after super. Whether a sound actually plays depends on setSoundEffectsEnabled and
	 * system settings.
	 */
	@Override
	public void playSoundEffect(int soundConstant) {
		super.playSoundEffect(soundConstant);
		PlayerLogger.screenLog("playSoundEffect");
	}

	/**
	 * The entry marks the time of posting, not of running. The runnable executes later on the UI
	 * thread, and the boolean from super is returned.
	 */
	@Override
	public boolean post(Runnable action) {
		PlayerLogger.screenLog("post");
		return super.post(action);
	}

	/**
	 * postDelayed(r, 500) logs at the call. The runnable runs at least 500 ms later, so its
	 * effects appear well after this line.
	 */
	@Override
	public boolean postDelayed(Runnable action, long delayMillis) {
		PlayerLogger.screenLog("postDelayed");
		return super.postDelayed(action, delayMillis);
	}

	/**
	 * postInvalidate overloads log after super has queued the request. The actual redraw and its
	 * "draw" entries come on a later frame.
	 */
	@Override
	public void postInvalidate() {
		super.postInvalidate();
		PlayerLogger.screenLog("postInvalidate");
	}

	@Override
	public void postInvalidate(int left, int top, int right, int bottom) {
		super.postInvalidate(left, top, right, bottom);
		PlayerLogger.screenLog("postInvalidate");
	}

	/**
	 * Both postInvalidateDelayed overloads share a tag. With delayMilliseconds of 100, the entry
	 * is written at once and the invalidation follows no sooner than 100 ms later.
	 */
	@Override
	public void postInvalidateDelayed(long delayMilliseconds, int left, int top, int right, int bottom) {
		super.postInvalidateDelayed(delayMilliseconds, left, top, right, bottom);
		PlayerLogger.screenLog("postInvalidateDelayed");
	}

	@Override
	public void postInvalidateDelayed(long delayMilliseconds) {
		super.postInvalidateDelayed(delayMilliseconds);
		PlayerLogger.screenLog("postInvalidateDelayed");
	}

	/**
	 * Logged after super, so the "drawableStateChanged" entry it triggers comes first.
	 */
	@Override
	public void refreshDrawableState() {
		super.refreshDrawableState();
		PlayerLogger.screenLog("refreshDrawableState");
	}

	/**
	 * Logged before super. The boolean from super is returned unchanged to the caller.
	 */
	@Override
	public boolean removeCallbacks(Runnable action) {
		PlayerLogger.screenLog("removeCallbacks");
		return super.removeCallbacks(action);
	}

	/**
	 * Only this requestFocus form is overridden here. Entries for other requestFocus overloads
	 * appear only when they reach this method through super.
	 */
	@Override
	public boolean requestFocus(int direction, Rect previouslyFocusedRect) {
		PlayerLogger.screenLog("requestFocus");
		return super.requestFocus(direction, previouslyFocusedRect);
	}

	/**
	 * Logged after super has marked the layout as needed. A "requestLayout" line followed later by
	 * "onMeasure" and "onLayout" shows the requested pass.
	 */
	@Override
	public void requestLayout() {
		super.requestLayout();
		PlayerLogger.screenLog("requestLayout");
	}

	/**
	 * Both overloads share a tag. If the one-argument form reaches the two-argument one through
	 * super, one call leaves two "requestRectangleOnScreen" entries.
	 */
	@Override
	public boolean requestRectangleOnScreen(Rect rectangle, boolean immediate) {
		PlayerLogger.screenLog("requestRectangleOnScreen");
		return super.requestRectangleOnScreen(rectangle, immediate);
	}

	@Override
	public boolean requestRectangleOnScreen(Rect rectangle) {
		PlayerLogger.screenLog("requestRectangleOnScreen");
		return super.requestRectangleOnScreen(rectangle);
	}

	/**
	 * Outermost step of the restore chain. It logs after super, so its entry is the last of the
	 * three.
	 */
	@Override
	public void restoreHierarchyState(SparseArray<Parcelable> container) {
		super.restoreHierarchyState(container);
		PlayerLogger.screenLog("restoreHierarchyState");
	}

	/**
	 * Outermost step of the save chain. It logs after super, so its entry closes the sequence
	 * begun by "onSaveInstanceState".
	 */
	@Override
	public void saveHierarchyState(SparseArray<Parcelable> container) {
		super.saveHierarchyState(container);
		PlayerLogger.screenLog("saveHierarchyState");
	}


	/**
	 * Logged after super. The runnable runs at the uptime given by when, not at this call.
	 */
	@Override
	public void scheduleDrawable(Drawable who, Runnable what, long when) {
		super.scheduleDrawable(who, what, when);
		PlayerLogger.screenLog("scheduleDrawable");
	}

	/**
	 * View.scrollBy adds x and y to the current scroll and calls scrollTo. From (5,0),
	 * scrollBy(10,0) reaches scrollTo(15,0), so "scrollTo" is written before "scrollBy".
	 */
	@Override
	public void scrollBy(int x, int y) {
		super.scrollBy(x, y);
		PlayerLogger.screenLog("scrollBy");
	}

	@Override
	public void scrollTo(int x, int y) {
		super.scrollTo(x, y);
		PlayerLogger.screenLog("scrollTo");
	}
	
	/**
	 * When super forwards to sendAccessibilityEventUnchecked, both log after super, so the
	 * "Unchecked" entry comes first.
	 */
	@Override
	public void sendAccessibilityEvent(int eventType) {
		super.sendAccessibilityEvent(eventType);
		PlayerLogger.screenLog("sendAccessibilityEvent");
	}

	@Override
	public void sendAccessibilityEventUnchecked(AccessibilityEvent event) {
		super.sendAccessibilityEventUnchecked(event);
		PlayerLogger.screenLog("sendAccessibilityEventUnchecked");
	}

	/**
	 * startAnimation sets the animation through setAnimation and then starts it. Both log after
	 * super, so "setAnimation" precedes "startAnimation".
	 */
	@Override
	public void setAnimation(Animation animation) {
		super.setAnimation(animation);
		PlayerLogger.screenLog("setAnimation");
	}

	/**
	 * The three background setters log after super. If a setter reaches setBackgroundDrawable
	 * through super, that entry lands first.
	 */
	@Override
	public void setBackgroundColor(int color) {
		super.setBackgroundColor(color);
		PlayerLogger.screenLog("setBackgroundColor");
	}

	@Override
	public void setBackgroundDrawable(Drawable d) {
		super.setBackgroundDrawable(d);
		PlayerLogger.screenLog("setBackgroundDrawable");
	}

	@Override
	public void setBackgroundResource(int resid) {
		super.setBackgroundResource(resid);
		PlayerLogger.screenLog("setBackgroundResource");
	}

	@Override
	public void setClickable(boolean clickable) {
		super.setClickable(clickable);
		PlayerLogger.screenLog("setClickable");
	}

	@Override
	public void setContentDescription(CharSequence contentDescription) {
		super.setContentDescription(contentDescription);
		PlayerLogger.screenLog("setContentDescription");
	}
	
	/**
	 * Each drawing-cache setter logs after super. A changed setting affects caches built by later
	 * buildDrawingCache calls.
	 */
	@Override
	public void setDrawingCacheBackgroundColor(int color) {
		super.setDrawingCacheBackgroundColor(color);
		PlayerLogger.screenLog("setDrawingCacheBackgroundColor");
	}

	@Override
	public void setDrawingCacheEnabled(boolean enabled) {
		super.setDrawingCacheEnabled(enabled);
		PlayerLogger.screenLog("setDrawingCacheEnabled");
	}

	@Override
	public void setDrawingCacheQuality(int quality) {
		super.setDrawingCacheQuality(quality);
		PlayerLogger.screenLog("setDrawingCacheQuality");
	}

	@Override
	public void setDuplicateParentStateEnabled(boolean enabled) {
		super.setDuplicateParentStateEnabled(enabled);
		PlayerLogger.screenLog("setDuplicateParentStateEnabled");
	}

	/**
	 * Logged after super. Setters from here down change view flags, so entries of any
	 * state-refresh calls super makes precede their own entries.
	 */
	@Override
	public void setEnabled(boolean enabled) {
		super.setEnabled(enabled);
		PlayerLogger.screenLog("setEnabled");
	}

	@Override
	public void setFadingEdgeLength(int length) {
		super.setFadingEdgeLength(length);
		PlayerLogger.screenLog("setFadingEdgeLength");
	}

	@Override
	public void setFocusable(boolean focusable) {
		super.setFocusable(focusable);
		PlayerLogger.screenLog("setFocusable");
	}

	@Override
	public void setFocusableInTouchMode(boolean focusableInTouchMode) {
		super.setFocusableInTouchMode(focusableInTouchMode);
		PlayerLogger.screenLog("setFocusableInTouchMode");
	}

	@Override
	public void setHapticFeedbackEnabled(boolean hapticFeedbackEnabled) {
		super.setHapticFeedbackEnabled(hapticFeedbackEnabled);
		PlayerLogger.screenLog("setHapticFeedbackEnabled");
	}

	@Override
	public void setHorizontalFadingEdgeEnabled(boolean horizontalFadingEdgeEnabled) {
		super.setHorizontalFadingEdgeEnabled(horizontalFadingEdgeEnabled);
		PlayerLogger.screenLog("setHorizontalFadingEdgeEnabled");
	}

	@Override
	public void setHorizontalScrollBarEnabled(boolean horizontalScrollBarEnabled) {
		super.setHorizontalScrollBarEnabled(horizontalScrollBarEnabled);
		PlayerLogger.screenLog("setHorizontalScrollBarEnabled");
	}

	/**
	 * setId logs after super. Later getId reads each add their own entry.
	 */
	@Override
	public void setId(int id) {
		super.setId(id);
		PlayerLogger.screenLog("setId");
	}

	/**
	 * Logged after super. The flag is read back through getKeepScreenOn above.
	 */
	@Override
	public void setKeepScreenOn(boolean keepScreenOn) {
		super.setKeepScreenOn(keepScreenOn);
		PlayerLogger.screenLog("setKeepScreenOn");
	}

	/**
	 * Logged after super. If super asks for a new layout, its "requestLayout" entry lands before
	 * "setLayoutParams".
	 */
	@Override
	public void setLayoutParams(ViewGroup.LayoutParams params) {
		super.setLayoutParams(params);
		PlayerLogger.screenLog("setLayoutParams");
	}

	@Override
	public void setLongClickable(boolean longClickable) {
		super.setLongClickable(longClickable);
		PlayerLogger.screenLog("setLongClickable");
	}

	@Override
	public void setMinimumHeight(int minHeight) {
		super.setMinimumHeight(minHeight);
		PlayerLogger.screenLog("setMinimumHeight");
	}

	@Override
	public void setMinimumWidth(int minWidth) {
		super.setMinimumWidth(minWidth);
		PlayerLogger.screenLog("setMinimumWidth");
	}

	/**
	 * The four next-focus id setters log after super. The ids stored here are read back by the
	 * getters above.
	 */
	@Override
	public void setNextFocusDownId(int nextFocusDownId) {
		super.setNextFocusDownId(nextFocusDownId);
		PlayerLogger.screenLog("setNextFocusDownId");
	}

	@Override
	public void setNextFocusLeftId(int nextFocusLeftId) {
		super.setNextFocusLeftId(nextFocusLeftId);
		PlayerLogger.screenLog("setNextFocusLeftId");
	}

	@Override
	public void setNextFocusRightId(int nextFocusRightId) {
		super.setNextFocusRightId(nextFocusRightId);
		PlayerLogger.screenLog("setNextFocusRightId");
	}

	@Override
	public void setNextFocusUpId(int nextFocusUpId) {
		super.setNextFocusUpId(nextFocusUpId);
		PlayerLogger.screenLog("setNextFocusUpId");
	}

	/**
	 * super sets the view clickable when it is not already, so a "setClickable" entry may precede
	 * "setOnClickListener". A null listener is passed straight through.
	 */
	@Override
	public void setOnClickListener(OnClickListener l) {
		super.setOnClickListener(l);
		PlayerLogger.screenLog("setOnClickListener");
	}

	@Override
	public void setOnCreateContextMenuListener(OnCreateContextMenuListener l) {
		super.setOnCreateContextMenuListener(l);
		PlayerLogger.screenLog("setOnCreateContextMenuListener");
	}

	@Override
	public void setOnFocusChangeListener(OnFocusChangeListener l) {
		super.setOnFocusChangeListener(l);
		PlayerLogger.screenLog("setOnFocusChangeListener");
	}

	@Override
	public void setOnKeyListener(OnKeyListener l) {
		super.setOnKeyListener(l);
		PlayerLogger.screenLog("setOnKeyListener");
	}

	/**
	 * super may mark the view long-clickable first, leaving a "setLongClickable" entry before this
	 * one.
	 */
	@Override
	public void setOnLongClickListener(OnLongClickListener l) {
		super.setOnLongClickListener(l);
		PlayerLogger.screenLog("setOnLongClickListener");
	}

	@Override
	public void setOnTouchListener(OnTouchListener l) {
		super.setOnTouchListener(l);
		PlayerLogger.screenLog("setOnTouchListener");
	}

	/**
	 * Logged after super. If the padding changed, any "requestLayout" entry from super precedes
	 * this one.
	 */
	@Override
	public void setPadding(int left, int top, int right, int bottom) {
		super.setPadding(left, top, right, bottom);
		PlayerLogger.screenLog("setPadding");
	}

	/**
	 * super propagates pressed state through dispatchSetPressed, whose entry is therefore written
	 * before "setPressed".
	 */
	@Override
	public void setPressed(boolean pressed) {
		super.setPressed(pressed);
		PlayerLogger.screenLog("setPressed");
	}

	@Override
	public void setSaveEnabled(boolean enabled) {
		super.setSaveEnabled(enabled);
		PlayerLogger.screenLog("setSaveEnabled");
	}

	@Override
	public void setScrollBarStyle(int style) {
		super.setScrollBarStyle(style);
		PlayerLogger.screenLog("setScrollBarStyle");
	}

	@Override
	public void setScrollContainer(boolean isScrollContainer) {
		super.setScrollContainer(isScrollContainer);
		PlayerLogger.screenLog("setScrollContainer");
	}

	@Override
	public void setScrollbarFadingEnabled(boolean fadeScrollbars) {
		super.setScrollbarFadingEnabled(fadeScrollbars);
		PlayerLogger.screenLog("setScrollbarFadingEnabled");
	}

	/**
	 * super propagates the selection through dispatchSetSelected, so that entry comes before
	 * "setSelected".
	 */
	@Override
	public void setSelected(boolean selected) {
		super.setSelected(selected);
		PlayerLogger.screenLog("setSelected");
	}

	@Override
	public void setSoundEffectsEnabled(boolean soundEffectsEnabled) {
		super.setSoundEffectsEnabled(soundEffectsEnabled);
		PlayerLogger.screenLog("setSoundEffectsEnabled");
	}

	/**
	 * Both setTag overloads share a tag. The keyed form stores per key, and getTag(key) reads it
	 * back.
	 */
	@Override
	public void setTag(int key, Object tag) {
		super.setTag(key, tag);
		PlayerLogger.screenLog("setTag");
	}

	@Override
	public void setTag(Object tag) {
		super.setTag(tag);
		PlayerLogger.screenLog("setTag");
	}

	/**
	 * Logged after super. The delegate is read back by getTouchDelegate and may be null.
	 */
	@Override
	public void setTouchDelegate(TouchDelegate delegate) {
		super.setTouchDelegate(delegate);
		PlayerLogger.screenLog("setTouchDelegate");
	}

	@Override
	public void setVerticalFadingEdgeEnabled(boolean verticalFadingEdgeEnabled) {
		super.setVerticalFadingEdgeEnabled(verticalFadingEdgeEnabled);
		PlayerLogger.screenLog("setVerticalFadingEdgeEnabled");
	}

	@Override
	public void setVerticalScrollBarEnabled(boolean verticalScrollBarEnabled) {
		super.setVerticalScrollBarEnabled(verticalScrollBarEnabled);
		PlayerLogger.screenLog("setVerticalScrollBarEnabled");
	}

	@Override
	public void setWillNotCacheDrawing(boolean willNotCacheDrawing) {
		super.setWillNotCacheDrawing(willNotCacheDrawing);
		PlayerLogger.screenLog("setWillNotCacheDrawing");
	}

	/**
	 * Logged after super. With true, the framework may skip onDraw, so "onDraw" entries may stop
	 * appearing.
	 */
	@Override
	public void setWillNotDraw(boolean willNotDraw) {
		super.setWillNotDraw(willNotDraw);
		PlayerLogger.screenLog("setWillNotDraw");
	}

	/**
	 * Logged before super. The boolean reports whether a context menu was shown.
	 */
	@Override
	public boolean showContextMenu() {
		PlayerLogger.screenLog("showContextMenu");
		return super.showContextMenu();
	}

	@Override
	public void startAnimation(Animation animation) {
		super.startAnimation(animation);
		PlayerLogger.screenLog("startAnimation");
	}

	/**
	 * Both unscheduleDrawable overloads share a tag and log after super has removed the matching
	 * runnables.
	 */
	@Override
	public void unscheduleDrawable(Drawable who, Runnable what) {
		super.unscheduleDrawable(who, what);
		PlayerLogger.screenLog("unscheduleDrawable");
	}

	@Override
	public void unscheduleDrawable(Drawable who) {
		super.unscheduleDrawable(who);
		PlayerLogger.screenLog("unscheduleDrawable");
	}

	/**
	 * Logged before super. The answer gates whether invalidateDrawable and scheduling calls act on
	 * the given drawable.
	 */
	@Override
	protected boolean verifyDrawable(Drawable who) {
		PlayerLogger.screenLog("verifyDrawable");
		return super.verifyDrawable(who);
	}

	@Override
	public boolean willNotCacheDrawing() {
		PlayerLogger.screenLog("willNotCacheDrawing");
		return super.willNotCacheDrawing();
	}

	/**
	 * Logged before returning the flag set by setWillNotDraw. A true result means onDraw may be
	 * skipped during drawing.
	 */
	@Override
	public boolean willNotDraw() {
		PlayerLogger.screenLog("willNotDraw");
		return super.willNotDraw();
	}
	// View function end
}
