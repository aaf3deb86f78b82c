package unnamed;

import java.util.*;
import javax.microedition.lcdui.*;
import java.io.*;
import main.*;

public interface PacketListener2 {
    void handlePacket(Packet a0);
}
