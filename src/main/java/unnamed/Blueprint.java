package unnamed;

import java.util.*;
import javax.microedition.lcdui.*;
import java.io.*;
import main.*;

public class Blueprint {
    public Blueprint() {}
    public Frame[] frames;
    public byte id;
    public Image image;
    public Region[] regions;
    public byte[] sequence;
}
