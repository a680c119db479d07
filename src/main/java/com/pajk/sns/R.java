package main.java.com.pajk.sns;

public final class R {
	public static final class drawable {
		public static final int ic_launcher = 0x7f0200d3;
		public static final int app_icon = 0x7f020082;
	}
	
	public static final class layout {
		public static final int sample = 0x7f030048;
	}
}
