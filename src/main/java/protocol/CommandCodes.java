package protocol;

// ServerConnectionThread holds one in its field p and calls no member of it.
public final class CommandCodes {
}
