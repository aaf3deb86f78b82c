package unnamed;

import main.MainActivity;

public final class LeaveRoomCallback implements Callback
{
    /**
     * The handler argument is not kept.
     */
    LeaveRoomCallback(final RoomPacketHandler roomPacketHandler) {
    }

    public final void invoke() {
        MainActivity.closeDialog();
        State.leaveTable();
        // Answers the leave confirmation by sending the current room id through sendRequestTables.
        RoomSender.getInstance().sendRequestTables(State.roomId);
    }
}
