/*
 * Plain mutable bean with no constructor arguments, so a sender creates it empty and sets action
 * and message before posting it.
 */
package cn.daltator.android.data.entity;

/**
 * EventBus 事件：action 为"标签"或"调价"，message 为对应的值
 */
public class NoticeEvent {
	private String action;
	private String message;

	public String getAction() {
		return action;
	}

	public void setAction(String action) {
		this.action = action;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

}
