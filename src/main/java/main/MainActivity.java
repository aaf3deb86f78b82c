package main;

import java.util.*;
import javax.microedition.lcdui.*;
import java.io.*;
import unnamed.*;

public class MainActivity {
    public static Object activeDialog;
    public static MessageBox activeMessage;
    public static TextRenderer boldFont;
    public static int cameraMode;
    public static Layout commandHandler;
    public static Object currentScreen;
    public static Object currentState;
    public static TextRenderer defaultFont;
    public static Dialog dialogs;
    public static int dragSampleTick;
    public static Button exitButton;
    public static Vector floatingTexts;
    public static TextRenderer font;
    public static int frameCount;
    public static TextRenderer itemFont;
    public static boolean keepHighlight;
    public static boolean[] keyDown;
    public static boolean[] keyReleased;
    public static TextRenderer largeFont;
    public static int layoutMode;
    public static int loadState;
    public static ScrollMenu menu;
    public static Vector objects;
    public static Theme painter;
    public static int pointerState;
    public static boolean refreshPending;
    public static int screenHeight;
    public static int screenWidth;
    public static int serverMode;
    public static int shakeTicks;
    public static TextRenderer smallFont;
    public static int softKeyHeight;
    public static TextRenderer textPainter;
    public static int titleHeight;
    public static ScrollMenu toolbar;
    public static boolean touchHeld;
    public static boolean touchPressed;
    public static boolean touchReleased;
    public static int touchX;
    public static int touchY;
    public static int turnIndex;
    public static int viewHeight;
    public static int viewMode;
    public static void closeDialog() {  }
    public static void closeMenu() {  }
    public static void dimBackground(Graphics a0) {  }
    public static int dragDeltaX() { return 0; }
    public static int dragDeltaY() { return 0; }
    public static void hideOverlays() {  }
    public static void hideWaiting() {  }
    public static boolean keyHeld(int a0) { return false; }
    public static String nameOf(int a0) { return null; }
    public static void onMessageClosed() {  }
    public static void paintScreen(Graphics a0) {  }
    public static void refresh() {  }
    public static void refreshDisplay() {  }
    public static void resetClip(Graphics a0) {  }
    public static void show(String a0) {  }
    public static void show(String a0, Callback a1) {  }
    public static void showDialog(String a0, Vector a1) {  }
    public static void showEffect(int a0, int a1, int a2, int a3, Image a4, int a5) {  }
    public static void showFloatingLabel(String a0, int a1, int a2, int a3, int a4, int a5) {  }
    public static void showFloatingNumber(int a0, int a1, int a2, int a3, int a4) {  }
    public static void showPrompt(String a0) {  }
    public static void showPrompt(String a0, Callback a1) {  }
    public static void showWaiting(String a0) {  }
    public static boolean touchInRect(int a0, int a1, int a2, int a3) { return false; }
}
