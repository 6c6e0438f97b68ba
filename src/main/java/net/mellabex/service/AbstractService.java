package net.mellabex.service;

import net.mellabex.ICommandResultListener;

public abstract class AbstractService implements IService {

	private String serviceName;
	private int architecture;
	private ICommandResultListener listener = null;

	/**
	 * @param serviceName
	 *            the service name
	 * @param architecture
	 *            32 or 64
	 */
	public AbstractService(String serviceName, int architecture) {
		this.serviceName = serviceName;
		this.architecture = architecture;
	}

	/**
	 * @return the serviceName
	 */
	public String getServiceName() {
		return serviceName;
	}

	/**
	 * @return the architecture
	 */
	public int getArchitecture() {
		return architecture;
	}

	/**
	 * @param listener
	 *            the listener to set
	 */
	public void setListener(ICommandResultListener listener) {
		this.listener = listener;
	}

	/**
	 * @return the listener
	 */
	public ICommandResultListener getListener() {
		return listener;
	}
}
