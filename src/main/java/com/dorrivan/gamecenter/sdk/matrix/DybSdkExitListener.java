/*
 * Callback that DybSdkMatrix.executeExit hands unchanged to the exit dialog.
 */
package com.dorrivan.gamecenter.sdk.matrix;

public interface DybSdkExitListener {
	public void exit();
}
