package unnamed;

import java.util.*;
import javax.microedition.lcdui.*;
import java.io.*;
import main.*;

public class Strings {
    public static String BACK;
    public static String SELECT;
    public static String acceptText;
    public static String activeLocale;
    public static String attackText;
    public static String bonusLabel;
    public static String bubblePack;
    public static String cancel;
    public static String cancelText;
    public static String closeLabel;
    public static String currencyLabel;
    public static String defaultLocale;
    public static String defenseText;
    public static String failText;
    public static String gainText;
    public static String hpText;
    public static String itemInfoText;
    public static String itemSuffix;
    public static String leaveConfirm;
    public static String lobbyMessage;
    public static String lossText;
    public static String ok;
    public static String okText;
    public static String priceText;
    public static String replyText;
    public static String resetText;
    public static String retryText;
    public static String sendLabel;
    public static String speedText;
    public static String spinLabel;
    public static String spinningLabel;
    public static String startMessage;
    public static String startText;
    public static String unitText;
    public static String unlimitedText;
    public static String waitText;
    public static String waitingMessage;
    public static String wheelPack;
    public static String confirmPrompt;
    public static String leftNotice;
}
