package unnamed;

/** Where a command's result is sent: the presentation owning the control socket. */
public final class CommandCompletion {
    public final AgentBrowserPresentation presentation;
    public final byte kind;

    public CommandCompletion(AgentBrowserPresentation presentation, byte kind) {
        this.presentation = presentation;
        this.kind = kind;
    }
}
