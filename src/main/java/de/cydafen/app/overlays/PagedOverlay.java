/*
 * Lays out the pages in one FrameLayout inside content and slides them sideways to change page.
 * init builds the container, has the subclass register pages via addPage in initPages, then places
 * them at page 0. Each lifecycle callback runs the superclass first, then each page in the order
 * it was added.
 */
package de.cydafen.app.overlays;

import android.animation.ValueAnimator;
import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import de.belvivel.ui.Const;

import java.util.ArrayList;
import java.util.List;

public abstract class PagedOverlay extends AOverlay {
	protected FrameLayout pages;
	
	/**
	 * Last requested page index. It is set when an animation starts, not when it ends.
	 */
	protected int _page = 0;
	private List<IPage> _pages;
	
	public PagedOverlay(Context context) {
		super(context);
	}
	public PagedOverlay(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	public PagedOverlay(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override protected void init(LayoutInflater inflater) {
		_pages = new ArrayList<IPage>();
		pages = new FrameLayout(getContext());
		content.addView(pages, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		
		initPages(inflater);
		
		updatePositions(0);
	}
	
	/**
	 * Null is ignored. The page is kept for lifecycle forwarding and becomes the next child, so
	 * its index is the number of pages added before it. It must be a View, or the cast throws.
	 */
	protected void addPage(IPage page) {
		if (null!=page) {
			_pages.add(page);
			pages.addView((View)page, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		}
	}
	
	private ValueAnimator pageAnimator;

	/**
	 * Cancels any running animation and then animates from the last requested page to p over 500
	 * ms. Asking for the current page does nothing.
	 */
	protected void page(int p) {
		if (_page!=p) {
			if (pageAnimator!=null) {
				pageAnimator.cancel();
				pageAnimator = null;
			}
			
			pageAnimator = ValueAnimator.ofFloat(_page, p);
			pageAnimator.addUpdateListener(animation -> {
				float val = (float)animation.getAnimatedValue();
				updatePositions(val);
			});
			pageAnimator.setDuration(500);
			pageAnimator.start();
			
			_page = p;
		}
	}
	protected void updatePositions(float val) {
		for (int ii=0; ii<pages.getChildCount(); ii++) {
			// Child ii sits at screenWidth * (ii - val); at val 0.5, child 0 is at -0.5 widths and
			// child 1 at +0.5.
			pages.getChildAt(ii).setX(-val * Const.screenWidth + Const.screenWidth * ii);
		}
	}

	abstract protected void initPages(LayoutInflater inflater);
	
	/**
	 * At page 0 it returns false, so the back press is left to the caller.
	 */
	@Override public boolean back() {
		if (_page>0) {
			page(_page-1);
			return true;
		}
		else return false;
	}

	@Override public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		for (IPage page : _pages) page.onCreate(savedInstanceState);
	}
	@Override public void onResume() {
		super.onResume();
		for (IPage page : _pages) page.onResume();
	}
	@Override public void onPause() {
		super.onPause();
		for (IPage page : _pages) page.onPause();
	}
	@Override public void onDestroy() {
		super.onDestroy();
		for (IPage page : _pages) page.onDestroy();
	}
	@Override public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		for (IPage page : _pages) page.onSaveInstanceState(outState);
	}
	@Override public void onLowMemory() {
		super.onLowMemory();
		for (IPage page : _pages) page.onLowMemory();
	}
	
}
