package unnamed;

import java.util.*;
import javax.microedition.lcdui.*;
import java.io.*;
import main.*;

public class Frame {
    public Frame() {}
    public short[] dx;
    public short[] dy;
    public byte[] partIds;
}
