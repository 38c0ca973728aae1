package unnamed;

/** The device-ticket reply: where the control socket is, its bearer ticket and the owning user. */
public final class DeviceTicket {
    public final String controlUrl;
    /**
     * Bearer credential for the control socket. Keep it out of logs.
     */
    public final String ticket;
    public final String userId;

    public DeviceTicket(String controlUrl, String ticket, String userId) {
        this.controlUrl = controlUrl;
        this.ticket = ticket;
        this.userId = userId;
    }
}
