package unnamed;

import java.util.*;
import javax.microedition.lcdui.*;
import java.io.*;
import main.*;

public class Particle {
    public Particle(int a0, int a1) {}
    public int age;
    public boolean dirty;
    public int posX;
    public int posY;
    public int state;
    public int velocityX;
    public int velocityY;
    public int x;
    public int y;
}
