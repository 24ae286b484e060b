package packets;

// Held by TransferMoney (and FormEnterSmen as protocol.Preconditions); nothing of it is called.
public final class Preconditions {
}
