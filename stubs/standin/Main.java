/*
 * Starts the stand-in servers (StandIn: data service, upload service, pictures and APK) for a
 * run of the app outside the tests; they serve until the process ends.
 */
package standin;

public class Main {
	public static void main(String[] args) throws Exception {
		if (StandIn.start()) {
			System.out.println("stand-in servers on port " + Integer.getInteger("standin.port", 80) + ", logs in "
					+ StandIn.dir.getAbsolutePath());
		} else {
			System.out.println("port already taken: stand-in servers taken to be running");
		}
		if (ChatServer.start()) {
			System.out.println("chat stand-in on chat.example:" + Integer.getInteger("chat.port", 5222));
		}
	}
}
