/*
 * Worker thread that runs a PBase's perform() and then hands makeResult() to its listener,
 * skipping the result entirely when no listener is set.
 */
package com.eldelor.coreshield.corelib.p.imp;

public class PThread extends Thread {
	
	private PBase mPBase; 
	
	public PThread(PBase pbase) {
		this.mPBase = pbase;
	}

	@Override
	public void run() {
		super.run();
		
		mPBase.perform();
		
		if( mPBase.getPListener() != null ) {
			mPBase.getPListener().OnResult(mPBase.makeResult());
		}
		
	}

}
