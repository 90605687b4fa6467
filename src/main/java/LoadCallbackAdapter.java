import javax.microedition.lcdui.Command;

/**
 * Adds the command when loading starts and reports errors through the owner. Completing does
 * nothing.
 */
final class LoadCallbackAdapter implements Callback {
	private final AppMidlet owner;
	private final Command command;

	public LoadCallbackAdapter(AppMidlet owner, Command command) {
		this.owner = owner;
		this.command = command;
	}

	public final void onStart() {
		owner.addCommand(command);
	}

	public final void onComplete() {
	}

	public final void onError(Exception ex) {
		owner.showError(ex);
	}
}
