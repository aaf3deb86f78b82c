package unnamed;

import java.util.Vector;

import game.BattleHandler;
import game.MapHandler;
import main.GameMidlet;
import main.MainActivity;

/**
 * First-stage handler for room and lobby packets; types it does not handle go to fallbackHandler,
 * which must be set before such a packet arrives.
 */
public final class RoomPacketHandler extends BaseScreen implements PacketListener2 {
    public static RoomPacketHandler instance;

    public PacketListener2 fallbackHandler;
    public static State gameRoom;

    static {
        Static.regClass(14);
        cinitclone();
    }

    public static void cinitclone() {
        instance = new RoomPacketHandler();
    }

    /**
     * Installs this handler as the fallback of the main PacketHandler.
     */
    public static void registerHandler() {
        FriendList.previousDelegate = PacketHandler.getInstance().delegate;
        PacketHandler.getInstance().delegate = instance;
    }

    
    public final void handlePacket( final Packet p) {
        try {
            switch (p.type) {
                case 6: {
                    final Vector v = new Vector();
                    // Reads 4-byte entries until the payload is exhausted; the third byte of each
                    // is skipped.
                    while (p.input().available() > 0) {
                        final ChatEntry e = new ChatEntry();
                        e.id = p.input().readByte();
                        e.type = p.input().readByte();
                        p.input().readByte();
                        e.count = p.input().readByte();
                        v.addElement(e);
                    }
                    FriendList.getInstance().setEntries(v);
                    FriendList.getInstance().refresh();
                    MainActivity.hideWaiting();
                    return;
                }
                case 7: {
                    final Vector v2 = new Vector();
                    final byte pageIndex = p.input().readByte();
                    while (p.input().available() > 0) {
                        final FriendEntry entry = new FriendEntry();
                        entry.id = p.input().readByte();
                        // low nibble and high nibble hold two separate values
                        final int sb = p.input().readUnsignedByte();
                        // For example, 0x35 gives count 5 and capacity 3.
                        entry.count = (byte)(sb % 16);
                        entry.capacity = (byte)(sb / 16);
                        final int statusFlags = p.input().readUnsignedByte();
                        entry.active = ((statusFlags & 0x1) != 0x0);
                        entry.locked = ((statusFlags & 0x2) != 0x0);
                        entry.amount = p.input().readInt();
                        entry.amountText = new StringBuffer(String.valueOf(MainActivity.nameOf(entry.amount))).append(Strings.itemSuffix).toString();
                        v2.addElement(entry);
                    }
                    BuddyList.getInstance().pageIndex = pageIndex;
                    BuddyList.getInstance().setEntries(v2);
                    BuddyList.getInstance().refresh();
                    BuddyList.getInstance().show();
                    MainActivity.hideWaiting();
                    return;
                }
                case 9: {
                    final byte channel = p.input().readByte();
                    final byte row = p.input().readByte();
                    final int sender = p.input().readInt();
                    final String org = p.input().readUTF();
                    if (State.isCurrentRoom(channel, row)) {
                        State.postChat(sender, org);
                        return;
                    }
                    return;
                }
                case 11: {
                    final byte channel = p.input().readByte();
                    final byte row2 = p.input().readByte();
                    final int actorId = p.input().readInt();
                    // The active dialog is cleared even when the packet belongs to another room.
                    MainActivity.activeDialog = null;
                    if (State.isCurrentRoom(channel, row2)) {
                        // When the local player is the one removed, a leave confirmation is shown
                        // instead of editing the roster.
                        if (actorId == GameMidlet.player.id) {
                        	MainActivity.showPrompt(Strings.leaveConfirm, new LeaveRoomCallback(this));
                        	return;
                        }
                        State.roster.removeById(actorId);
                        return;
                    }
                    return;
                }
                case 8: {
                    // loadState stays 0 while the room is rebuilt and is set to 1 only if the
                    // whole packet parses.
                    MainActivity.loadState = 0;
                    final byte channel = p.input().readByte();
                    final byte row2 = p.input().readByte();
                    final int gold = p.input().readInt();
                    final int roundNumber = p.input().readInt();
                    final Vector roster = new Vector();
                    // Each entry starts with an id; -1 marks an empty seat that has no further
                    // fields.
                    while (p.input().available() > 0)
                    {
                        Member slot = new Member();
                       slot.id = p.input().readInt();
                        if (slot.id != -1) {
                            // The local player's existing object is reused so its state survives
                            // the refresh, and its item list is not added to below.
                            if (slot.id == GameMidlet.player.id) {
                                slot = GameMidlet.player;
                            }
                            slot.setName(p.input().readUTF());
                            slot.setBalance(p.input().readInt());
                         final byte count = p.input().readByte();
                            for (int itemCount = 0; itemCount < count; ++itemCount) {
                             

                                Action item;
                                // Items are read even when discarded so the stream stays aligned
                                // with the next field.
                                item = new Action(p.input().readShort());
                                if (slot.id != GameMidlet.player.id) {
                                    slot.addItem(item);
                                }
                            }
                            final int points = p.input().readInt();
                            slot.setRank(points);
                            slot.flagged = p.input().readBoolean();
                            slot.setRank(points);
                            slot.setBalance(slot.getBalance());
                            slot.level = p.input().readShort();
                        }
                        else {
                            slot.setName("");
                        }
                        roster.addElement(slot);
                    }
                    // The int read after the row is passed as gold but is also compared with
                    // member ids below to flag the matching member.
                    gameRoom.applyRoom(channel, row2, gold, roundNumber, roster);
                    LobbyState.getInstance().dirty = true;
                    State.busy = false;
                    for (int n = roster.size(), i = 0; i < n; ++i) {
                        final Member p2 = (Member)roster.elementAt(i);
                        if (p2.id == gold) {
                            p2.flagged = true;
                        }
                        if (p2.id == GameMidlet.player.id) {
                            // Keeps the local player's balance in line with the roster copy.
                            GameMidlet.player.setBalance(p2.getBalance());
                        }
                    }
                    if (BuddyList.lastState != 0) {
                        final byte statusByte = BuddyList.lastState;
                        final byte hostCode = BuddyList.pendingState;
                    }
                    gameRoom.clearSelection();
                    gameRoom.refreshRoom();
                    LobbyState.getInstance();
                    LobbyState.setVisible(false);
                    MainActivity.hideWaiting();
                    MainActivity.loadState = 1;
                    return;
                }
                case 12: {
                   Member slot = new Member();
                    final byte channel = p.input().readByte();
                    slot.id = p.input().readInt();
                    slot.setName(p.input().readUTF());
                    slot.setBalance(p.input().readInt());
                    final byte count = p.input().readByte();
                    for (int itemCount = 0; itemCount < count; ++itemCount)
                    {

                        final Action item = new Action(p.input().readShort());
                        slot.addItem(item);
                    }
                    // The joining member starts with score 0 and unflagged.
                    slot.score = 0;
                    slot.setRank(p.input().readInt());
                    slot.level = p.input().readShort();
                    slot.flagged = false;
                    LobbyState.getInstance().dirty = true;
                    slot.flagged = false;
                    gameRoom.addMember(channel, slot);
                    return;
                }
                case 19: {
                    final byte channel = p.input().readByte();
                    final byte row = p.input().readByte();
                    final int id = p.input().readInt();
                    if (State.isCurrentRoom(channel, row)) {
                        gameRoom.removeMember(id);
                        return;
                    }
                    return;
                }
                case 14: {
                    final int leavingId = p.input().readInt();
                    final int nextTurnId = p.input().readInt();
                    // The start message is shown only while a started game is in phase 2.
                    if (State.started && State.phase == 2) {
                        gameRoom.showStatus(Strings.startMessage);
                    }
                    LobbyState.getInstance().dirty = true;
                    State.roster.removeById(leavingId);
                    State.setTurn(nextTurnId);
                    return;
                }
                case 16: {
                    final int id = p.input().readInt();
                    final boolean ready = p.input().readBoolean();
                    if (id == GameMidlet.player.id) {
                        MainActivity.hideWaiting();
                    }
                    State.setReady(id, ready);
                    return;
                }
                case 61: {
                    final byte param0 = p.input().readByte();

                    // Only codes 7, 3, 22 and 21 switch screens and request the room list; any
                    // other code returns with no request.
                    switch (param0) {
                        case 7: {
                            BattleHandler.enterBattle();
                            break;
                        }
                        case 3: {
                            MapHandler.enterWorld();
                            break;
                        }
                        case 22: {
                            State.phase = 5;
                            BuddyList.lastState = BuddyList.defaultState;
                            FriendList.enter(3, World.getCurrentWorld());
                            // Board packets go through this handler's fallback, so the state
                            // handler is created on demand and chained here.
                            if (StatePacketHandler.instance == null) {
                                StatePacketHandler.instance = new StatePacketHandler();
                            }
                            instance.fallbackHandler = StatePacketHandler.instance;
                            break;
                        }
                        case 21: {
                            GameCommandHandler.initGameState();
                            break;
                        }
                        default: {
                            return;
                        }
                    }
                    MainActivity.showWaiting(Strings.lobbyMessage);
                    RoomSender.getInstance().sendRequestRoom();
                    return;
                }
                case 52: {
                    // Channel and row are read and ignored here.
                    p.input().readByte();
                    p.input().readByte();
                    final int display = p.input().readInt();
                    final int delta = p.input().readInt();
                    final String value = p.input().readUTF();
                    final Member r2 = State.findMember(display);
                    // Zero deltas and unknown members change nothing and post no chat.
                    if (delta != 0 && r2 != null)
                    {
                        r2.setBalance( r2.getBalance()+delta);
                        if (GameMidlet.player.id == display) {
                            GameMidlet.player.setBalance(r2.getBalance());
                        }
                        State.postChat(display, value);
                        State.addGold(display, delta);
                        return;
                    }
                    return;
                }
                default: {
                    // A null fallbackHandler throws here and ends in the catch below.
                    this.fallbackHandler.handlePacket(p);
                }
            }
        }
        catch (final Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Also drops gameRoom, so room packets fail until it is set again.
     */
    public static void clears() {
        instance = null;
        gameRoom = null;
    }
}
