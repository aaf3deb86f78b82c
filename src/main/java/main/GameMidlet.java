package main;

import java.util.*;
import javax.microedition.lcdui.*;
import java.io.*;
import unnamed.*;

public class GameMidlet {
    public static int gameState;
    public static int phase;
    public static int platform;
    public static Member player;
    public static PlayerStats stats;
}
