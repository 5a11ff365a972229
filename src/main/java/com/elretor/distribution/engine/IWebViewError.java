package com.elretor.distribution.engine;

/**  
 * web view error handle
 */
public interface IWebViewError {

	/**
	 * Implementations show their own error page in place of the failed content.
	 */
	void showErrorPage();	

}
