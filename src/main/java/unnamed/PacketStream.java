package unnamed;

import java.util.*;
import javax.microedition.lcdui.*;
import java.io.*;
import main.*;

public class PacketStream {
    public static DataOutputStream output() { return null; }
}
