/*
 * Base type for event arguments, carrying a free-form string and a concurrent map of named values,
 * both settable through constructors or setters. Because the class is Serializable, every object
 * put in the map must itself be serializable for the arguments to be serialized.
 */
package kd.hr.hies.common.dto;

import java.io.Serializable;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 事件参数抽象类
 */
public abstract class AbstractEventArgs implements Serializable {

	private static final long serialVersionUID = -8102697390313437545L;

	/**
	 * 扩展参数，用于不同场景透传的json或者url等
	 */
	private String extParams;

	/**
	 * 自定义参数，用于更复杂的业务参数
	 */
	private ConcurrentHashMap<String, Object> customParams;

	public AbstractEventArgs() {
		super();
	}

	public AbstractEventArgs(String extParams) {
		super();
		this.extParams = extParams;
	}

	/**
	 * Keeps the caller's map itself rather than a copy, so later changes to it are seen here. The
	 * other two constructors leave customParams null.
	 */
	public AbstractEventArgs(String extParams, ConcurrentHashMap<String, Object> customParams) {
		super();
		this.extParams = extParams;
		this.customParams = customParams;
	}

	public String getExtParams() {
		return extParams;
	}

	public void setExtParams(String extParams) {
		this.extParams = extParams;
	}

	public ConcurrentHashMap<String, Object> getCustomParams() {
		return customParams;
	}

	public void setCustomParams(ConcurrentHashMap<String, Object> customParams) {
		this.customParams = customParams;
	}

}
