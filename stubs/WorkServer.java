// Stand-in for the work-unit server, which is not rebuilt here: serves the
// work units in the given files to one consumer, then tells it to stop.
// Run: java -cp target/classes stubs/WorkServer.java PORT UNIT_FILE...
// A unit file: "x y z units" (units m, f or mf), then a line of heights a row.
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;

import uk.me.jstott.contour.shared.Protocol;
import uk.me.jstott.contour.shared.WorkUnit;

public class WorkServer {
	public static void main(String[] args) throws Exception {
		try (ServerSocket server = new ServerSocket(Integer.parseInt(args[0]));
				Socket socket = server.accept()) {
			ObjectOutputStream out = new ObjectOutputStream(socket.getOutputStream());
			out.flush();
			ObjectInputStream in = new ObjectInputStream(socket.getInputStream());
			System.out.println("<Server> Consumer sent status " + ((Protocol) in.readObject()).getStatus());
			for (int f = 1; f < args.length; f++) {
				List<String> lines = Files.readAllLines(Paths.get(args[f]));
				String[] head = lines.get(0).trim().split(" +");
				short[][] zed = new short[lines.get(1).trim().split(" +").length][lines.size() - 1];
				for (int y = 0; y < zed[0].length; y++) {
					String[] row = lines.get(y + 1).trim().split(" +");
					for (int x = 0; x < zed.length; x++)
						zed[x][y] = Short.parseShort(row[x]);
				}
				out.writeObject(new WorkUnit(zed, Integer.parseInt(head[0]), Integer.parseInt(head[1]),
						Integer.parseInt(head[2]), head[3].contains("m"), head[3].contains("f")));
				out.flush();
				for (int t = 0; t < head[3].length(); t++) {
					Protocol reply = (Protocol) in.readObject();
					System.out.println("<Server> " + args[f] + ": status " + reply.getStatus()
							+ ", plotted in " + reply.getProcessTime() + "ms");
				}
			}
			Protocol sleep = new Protocol(3);
			sleep.setWait(1);
			out.writeObject(sleep);
			out.writeObject(new Protocol(0));
			out.flush();
			in.read(); // until the consumer hangs up
		}
	}
}
