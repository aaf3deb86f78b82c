// Stand-in for the game's server, which is not part of this project. It holds no game rules: it
// accepts one client, prints every packet the client sends, and sends the packets a script lists.
//
//   java stubs/GameServer.java PORT SCRIPT
//
// Frames are the client's own: a signed type byte, an unsigned 16-bit payload length, the payload.
// Script lines (# starts a comment):
//   send TYPE FIELD...   fields: byte:N short:N int:N bool:true|false utf:"text" file:PATH (raw bytes)
//   wait TYPE            wait until the client sends a packet of that type
//   sleep MILLIS
//   close                drop the connection
import java.io.*;
import java.net.*;
import java.nio.file.*;
import java.util.*;

public class GameServer {
	private static final List<Integer> received = new ArrayList<>();

	public static void main(String[] args) throws Exception {
		List<String> script = Files.readAllLines(Paths.get(args[1]));
		try (ServerSocket listener = new ServerSocket(Integer.parseInt(args[0]))) {
			System.out.println("listening on " + args[0]);
			Socket client = listener.accept();
			System.out.println("client connected");
			DataInputStream in = new DataInputStream(new BufferedInputStream(client.getInputStream()));
			DataOutputStream out = new DataOutputStream(client.getOutputStream());
			Thread reader = new Thread(() -> read(in));
			reader.start();
			int waited = 0;
			for (String raw : script) {
				String line = raw.trim();
				if (line.isEmpty() || line.startsWith("#")) {
					continue;
				}
				String[] words = line.split("\\s+", 3);
				switch (words[0]) {
				case "send":
					send(out, Byte.parseByte(words[1]), words.length > 2 ? words[2] : "");
					break;
				case "wait":
					waited = waitFor(Integer.parseInt(words[1]), waited);
					break;
				case "sleep":
					Thread.sleep(Long.parseLong(words[1]));
					break;
				case "close":
					client.close();
					System.out.println("connection closed");
					return;
				default:
					throw new IllegalArgumentException("unknown script line: " + line);
				}
			}
			System.out.println("script done");
			reader.join();
		}
	}

	private static void read(DataInputStream in) {
		try {
			while (true) {
				byte type = in.readByte();
				byte[] payload = new byte[in.readUnsignedShort()];
				in.readFully(payload);
				StringBuilder hex = new StringBuilder();
				for (byte b : payload) {
					hex.append(String.format("%02x", b & 0xff));
				}
				System.out.println("<- " + type + " [" + payload.length + "] " + hex);
				synchronized (received) {
					received.add((int) type);
					received.notifyAll();
				}
			}
		} catch (IOException e) {
			System.out.println("client gone");
		}
	}

	/** Waits for a packet of the type after the first `from` received ones; returns the new mark. */
	private static int waitFor(int type, int from) throws InterruptedException {
		synchronized (received) {
			while (true) {
				for (int i = from; i < received.size(); i++) {
					if (received.get(i) == type) {
						return i + 1;
					}
				}
				received.wait();
			}
		}
	}

	private static void send(DataOutputStream out, byte type, String fields) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream body = new DataOutputStream(bytes);
		StreamTokenizer tokens = new StreamTokenizer(new StringReader(fields));
		tokens.resetSyntax();
		tokens.wordChars(33, 255);
		tokens.whitespaceChars(0, 32);
		tokens.quoteChar('"');
		while (tokens.nextToken() != StreamTokenizer.TT_EOF) {
			String field = tokens.sval;
			if (field.equals("utf:") && tokens.nextToken() == '"') {
				body.writeUTF(tokens.sval);
				continue;
			}
			String kind = field.substring(0, field.indexOf(':'));
			String value = field.substring(field.indexOf(':') + 1);
			switch (kind) {
			case "byte": body.writeByte(Integer.parseInt(value)); break;
			case "short": body.writeShort(Integer.parseInt(value)); break;
			case "int": body.writeInt(Integer.parseInt(value)); break;
			case "bool": body.writeBoolean(Boolean.parseBoolean(value)); break;
			case "utf": body.writeUTF(value); break;
			case "file": body.write(Files.readAllBytes(Paths.get(value))); break;
			default: throw new IllegalArgumentException("unknown field: " + field);
			}
		}
		out.writeByte(type);
		out.writeShort(bytes.size());
		out.write(bytes.toByteArray());
		out.flush();
		System.out.println("-> " + type + " [" + bytes.size() + "]");
	}
}
