// Stand-in for ShareSDK (Mob) Platform: a share target known by its name, with the parameters of one share.
package cn.sharesdk.framework;

public abstract class Platform {

	public abstract String getName();

	public static class ShareParams {
		private String text;

		public ShareParams(String text) {
			this.text = text;
		}

		public void setText(String text) {
			this.text = text;
		}

		public String getText() {
			return text;
		}
	}
}
