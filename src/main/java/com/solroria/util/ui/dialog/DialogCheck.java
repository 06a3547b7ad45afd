package com.solroria.util.ui.dialog;

/**
 * A DialogCheck is an interface for classes providing dialog-checks.
 */
public interface DialogCheck {

	/**
	 * Checks if a precondition is satisfied.
	 * 
	 * @return true if the precondition is satisfied.
	 */
	public boolean isSatisfied();

}
