package net.mellabex.jre;

import net.mellabex.ICommandResultListener;

public abstract class AbstractJRE implements IJRE {

	private ICommandResultListener listener = null;
	
	public AbstractJRE(){}
	
	/**
	 * @param listener the listener to set
	 */
	public void setListener(ICommandResultListener listener){
		this.listener = listener;
	}

	/**
	 * @return the listener
	 */
	public ICommandResultListener getListener(){
		return listener;
	}
}
