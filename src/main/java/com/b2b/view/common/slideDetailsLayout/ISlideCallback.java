package com.b2b.view.common.slideDetailsLayout;

/**
 * Callback for opening or closing the details pane, either with a smooth scroll or at once.
 */
public interface ISlideCallback {
	/**
	 * @param smooth close the pane with a smooth scroll animation
	 */
	public void closeDetails(boolean smooth);

	/**
	 * @param smooth open the pane with a smooth scroll animation
	 */
	public void openDetails(boolean smooth);
}
