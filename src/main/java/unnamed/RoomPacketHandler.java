/*
 * Decodes incoming room and lobby packets and updates State, the shared gameRoom, the local player
 * and the FriendList, BuddyList and LobbyState screens. These cover list pages, table chat,
 * members leaving, joining and readying, full table snapshots, game switches and gold changes.
 * registerHandler saves PacketHandler's current delegate in FriendList.previousDelegate and
 * installs the instance built at class setup. Each case must read its fields in exactly the order
 * they appear in the packet. Any exception is printed and the rest of that packet is dropped, and
 * type codes without a case go to fallbackHandler.
 */
package unnamed;

import java.util.Vector;

import game.BattleHandler;
import game.MapHandler;
import main.GameMidlet;
import main.MainActivity;

public final class RoomPacketHandler extends BaseScreen implements PacketListener2 {
    public static RoomPacketHandler instance;

    /**
     * Receives every packet type with no case in handlePacket. It stays null until a type-61
     * packet with code 22 sets it, and a call while it is null throws into the catch.
     */
    public PacketListener2 fallbackHandler;
    /**
     * Cases 8 and 12, and case 19 for the current room, call through this static; while it is null
     * those cases end in the catch.
     */
    public static State gameRoom;

    static {
        Static.regClass(14);
        cinitclone();
    }

    public static void cinitclone() {
        instance = new RoomPacketHandler();
    }

    public static void registerHandler() {
        // The old delegate must be saved before it is overwritten, or it can no longer be
        // restored.
        FriendList.previousDelegate = PacketHandler.getInstance().delegate;
        PacketHandler.getInstance().delegate = instance;
    }

    
    public final void handlePacket( final Packet p) {
        try {
            switch (p.type) {
                case 6: {
                    // Reads four-byte records until nothing is left: id, type, one skipped byte,
                    // count. An incomplete last record throws, and the list is then not applied.
                    final Vector entries = new Vector();
                    while (p.input().available() > 0) {
                        final ChatEntry entry = new ChatEntry();
                        entry.id = p.input().readByte();
                        entry.type = p.input().readByte();
                        p.input().readByte();
                        entry.count = p.input().readByte();
                        entries.addElement(entry);
                    }
                    FriendList.getInstance().setEntries(entries);
                    FriendList.getInstance().refresh();
                    MainActivity.hideWaiting();
                    return;
                }
                case 7: {
                    final Vector entries = new Vector();
                    // A page byte comes first, then seven-byte records: id, a packed byte, a flags
                    // byte and an int amount.
                    final byte pageIndex = p.input().readByte();
                    while (p.input().available() > 0) {
                        final FriendEntry entry = new FriendEntry();
                        entry.id = p.input().readByte();
                        // low nibble and high nibble hold two separate values
                        final int nibbles = p.input().readUnsignedByte();
                        // Low nibble is count and high nibble is capacity, so 0x53 (83) gives
                        // count 3 and capacity 5.
                        entry.count = (byte)(nibbles % 16);
                        entry.capacity = (byte)(nibbles / 16);
                        final int statusFlags = p.input().readUnsignedByte();
                        // Bit 0 sets active and bit 1 sets locked; the other bits are ignored.
                        entry.active = ((statusFlags & 0x1) != 0x0);
                        entry.locked = ((statusFlags & 0x2) != 0x0);
                        entry.amount = p.input().readInt();
                        // The display text is the formatted amount followed by Strings.itemSuffix.
                        entry.amountText = new StringBuffer(String.valueOf(MainActivity.formatAmount(entry.amount))).append(Strings.itemSuffix).toString();
                        entries.addElement(entry);
                    }
                    BuddyList.getInstance().pageIndex = pageIndex;
                    BuddyList.getInstance().setEntries(entries);
                    BuddyList.getInstance().refresh();
                    BuddyList.getInstance().show();
                    MainActivity.hideWaiting();
                    return;
                }
                case 9: {
                    final byte channel = p.input().readByte();
                    final byte table = p.input().readByte();
                    final int sender = p.input().readInt();
                    final String text = p.input().readUTF();
                    // Chat is posted only when channel and table match the current room; otherwise
                    // the fields are read and dropped.
                    if (State.isCurrentRoom(channel, table)) {
                        State.postChat(sender, text);
                        return;
                    }
                    return;
                }
                case 11: {
                    final byte channel = p.input().readByte();
                    final byte table = p.input().readByte();
                    final int actorId = p.input().readInt();
                    // The active dialog is cleared whatever room the packet names.
                    MainActivity.activeDialog = null;
                    if (State.isCurrentRoom(channel, table)) {
                        // If the local player left, a leave prompt is shown and LeaveRoomCallback
                        // runs on confirm; anyone else is removed from the roster.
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
                    // loadState stays 0 while the snapshot is parsed and is set to 1 only when
                    // parsing gets to the end without an exception.
                    MainActivity.loadState = 0;
                    final byte channel = p.input().readByte();
                    final byte table = p.input().readByte();
                    final int hostId = p.input().readInt();
                    final int stake = p.input().readInt();
                    final Vector roster = new Vector();
                    while (p.input().available() > 0)
                    {
                        Member member = new Member();
                       member.id = p.input().readInt();
                        // An id of -1 marks an empty seat that carries no further fields, so only
                        // the id is read and the name is set empty.
                        if (member.id != -1) {
                            if (member.id == GameMidlet.player.id) {
                                // The local player's own object is reused, so name, balance, rank,
                                // flag and level are updated on it in place.
                                member = GameMidlet.player;
                            }
                            member.setName(p.input().readUTF());
                            member.setBalance(p.input().readInt());
                         final byte itemCount = p.input().readByte();
                            for (int i = 0; i < itemCount; ++i) {
                             

                                Action item;
                                item = new Action(p.input().readShort());
                                // Item shorts are read for every member to keep the stream
                                // aligned, but only members other than the local player get them
                                // added.
                                if (member.id != GameMidlet.player.id) {
                                    member.addItem(item);
                                }
                            }
                            final int points = p.input().readInt();
                            member.setRank(points);
                            member.flagged = p.input().readBoolean();
                            member.setRank(points);
                            member.setBalance(member.getBalance());
                            member.level = p.input().readShort();
                        }
                        else {
                            member.setName("");
                        }
                        roster.addElement(member);
                    }
                    // The int read after the table is the host's id, and the member with that id is
                    // flagged below.
                    gameRoom.applyRoom(channel, table, hostId, stake, roster);
                    LobbyState.getInstance().dirty = true;
                    State.busy = false;
                    // After the room is applied, the member whose id is hostId is flagged and the
                    // local player's balance is copied from its roster entry.
                    for (int n = roster.size(), i = 0; i < n; ++i) {
                        final Member member = (Member)roster.elementAt(i);
                        if (member.id == hostId) {
                            member.flagged = true;
                        }
                        if (member.id == GameMidlet.player.id) {
                            GameMidlet.player.setBalance(member.getBalance());
                        }
                    }
                    if (BuddyList.lastPage != 0) {
                        final byte statusByte = BuddyList.lastPage;
                        final byte hostCode = BuddyList.pendingPage;
                    }
                    gameRoom.clearSelection();
                    gameRoom.refreshRoom();
                    LobbyState.getInstance();
                    LobbyState.setResultsVisible(false);
                    MainActivity.hideWaiting();
                    MainActivity.loadState = 1;
                    return;
                }
                case 12: {
                   // A single joining member: seat byte, id, name, balance, items, rank and level.
                   // There is no -1 empty-seat case and no flag boolean, and items are added
                   // whoever the member is.
                   Member member = new Member();
                    final byte seat = p.input().readByte();
                    member.id = p.input().readInt();
                    member.setName(p.input().readUTF());
                    member.setBalance(p.input().readInt());
                    final byte itemCount = p.input().readByte();
                    for (int i = 0; i < itemCount; ++i)
                    {

                        final Action item = new Action(p.input().readShort());
                        member.addItem(item);
                    }
                    member.score = 0;
                    member.setRank(p.input().readInt());
                    member.level = p.input().readShort();
                    member.flagged = false;
                    LobbyState.getInstance().dirty = true;
                    member.flagged = false;
                    gameRoom.addMember(seat, member);
                    return;
                }
                case 19: {
                    final byte channel = p.input().readByte();
                    final byte table = p.input().readByte();
                    final int id = p.input().readInt();
                    if (State.isCurrentRoom(channel, table)) {
                        gameRoom.removeMember(id);
                        return;
                    }
                    return;
                }
                case 14: {
                    // Unlike cases 9, 11 and 19 there is no room check: the leaving member is
                    // removed and the turn passes to nextTurnId.
                    final int leavingId = p.input().readInt();
                    final int nextTurnId = p.input().readInt();
                    // The start message is shown only while a started game is in the playing phase.
                    if (State.started && State.phase == State.PHASE_PLAYING) {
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
                    // The waiting text is hidden only when the ready change is the local player's
                    // own.
                    if (id == GameMidlet.player.id) {
                        MainActivity.hideWaiting();
                    }
                    State.setReady(id, ready);
                    return;
                }
                case 61: {
                    // The code picks the next mode: 7 battle, 3 world, 22 the dice phase, 21
                    // game-state setup.
                    final byte code = p.input().readByte();

                    switch (code) {
                        case 7: {
                            BattleHandler.enterBattle();
                            break;
                        }
                        case 3: {
                            MapHandler.enterWorld();
                            break;
                        }
                        case 22: {
                            State.phase = State.PHASE_DICE;
                            BuddyList.lastPage = BuddyList.defaultPage;
                            FriendList.enter(3, World.getCurrentWorld());
                            if (StatePacketHandler.instance == null) {
                                StatePacketHandler.instance = new StatePacketHandler();
                            }
                            // Code 22 routes every later packet without a case here to
                            // StatePacketHandler, creating it first if needed.
                            instance.fallbackHandler = StatePacketHandler.instance;
                            break;
                        }
                        case 21: {
                            GameCommandHandler.initGameState();
                            break;
                        }
                        default: {
                            // Unknown codes return at once, without the waiting text or the room
                            // request.
                            return;
                        }
                    }
                    // For the four known codes the lobby waiting text is shown and a room request
                    // of type 6 is sent.
                    MainActivity.showWaiting(Strings.lobbyMessage);
                    RoomSender.getInstance().sendRequestRoom();
                    return;
                }
                case 52: {
                    // Channel and table are read and ignored here.
                    p.input().readByte();
                    p.input().readByte();
                    final int memberId = p.input().readInt();
                    final int delta = p.input().readInt();
                    final String text = p.input().readUTF();
                    final Member member = State.findMember(memberId);
                    // The change applies only when delta is nonzero and the member is in State. A
                    // balance of 500 with delta -120 becomes 380, and the local player's balance
                    // is copied when the ids match.
                    if (delta != 0 && member != null)
                    {
                        member.setBalance( member.getBalance()+delta);
                        if (GameMidlet.player.id == memberId) {
                            GameMidlet.player.setBalance(member.getBalance());
                        }
                        State.postChat(memberId, text);
                        State.addGold(memberId, delta);
                        return;
                    }
                    return;
                }
                default: {
                    // With fallbackHandler still null this throws and the catch prints it.
                    this.fallbackHandler.handlePacket(p);
                }
            }
        }
        catch (final Exception ex) {
            ex.printStackTrace();
        }
    }

    public static void clears() {
        // After this, registerHandler would install a null delegate, because only class setup runs
        // cinitclone to create the instance.
        instance = null;
        gameRoom = null;
    }
}
