// Plain stand-in for a closed SDK, written from the app's calls (the class comment says more).
package cn.smssdk;

/**
 * Plain stand-in for the closed SMS verification SDK's event handler, written from the app's calls.
 * Registered with {@link SMSSDK#registerEventHandler}; the SDK reports each request and submission
 * through {@link #afterEvent}.
 */
public class EventHandler {

	/**
	 * @param event  2 = a code was requested, 3 = a code was submitted
	 * @param result -1 = success, anything else = failure (data is then a Throwable)
	 */
	public void afterEvent(int event, int result, Object data) {
	}
}
