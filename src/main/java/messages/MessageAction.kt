/*
 * Maps recognized voice phrases to commands for each dialogue step. Each command carries the steps
 * it is heard in, its analytics names and its trigger words, and of returns a step's candidates in
 * declaration order.
 */
package messages

import assistant.ViewType
import messages.MessageType.LIST_MANY_MESSAGES_CHECK
import messages.MessageType.LIST_ONE_MESSAGE_CHECK
import messages.MessageType.LIST_START
import messages.MessageType.MESSAGE_COMMON_OPERATION
import messages.MessageType.MESSAGE_MAILING
import messages.MessageType.MESSAGE_TEXT_LEAD
import messages.MessageType.NEW_MESSAGE_SEND

/**
 * These step groups are combined in each command's types. A command built with LIST is heard in
 * all three list steps.
 */
private val LIST = setOf(LIST_START, LIST_ONE_MESSAGE_CHECK, LIST_MANY_MESSAGES_CHECK)
private val CARD = setOf(MESSAGE_TEXT_LEAD, MESSAGE_MAILING, MESSAGE_COMMON_OPERATION)
private val SEND = setOf(NEW_MESSAGE_SEND)

/**
 * Voice commands. words are matched as parts of the normalized result (lower case, no diacritics);
 * the first command, in this order, with a matching word wins. types are the steps it is heard in;
 * viewType and commandName name it in analytics, logsSenderEmail adds the sender's address there.
 */
enum class MessageAction(
    val types: Set<MessageType>,
    val viewType: ViewType,
    val commandName: String,
    val logsSenderEmail: Boolean,
    vararg words: String
) {
    // Declaration order is matching order. For example, in a list step "usun i dalej" reaches
    // REMOVE_AND_OPEN_NEXT_MESSAGE before MOVE_ON_LIST, whose word "usun" it also contains. Stems
    // such as "nastepn" match several word endings. "tak" and "nie" each belong to two commands
    // whose step groups never overlap, so within one step they mean one command. Commands with an
    // empty types set are never returned by of.
    STOP_LISTENING(LIST + CARD + SEND, ViewType.LIST, "wstrzymaj", false, "wstrzymaj", "cisza"),
    LISTEN_OR_START(emptySet(), ViewType.LIST, "slucham", false, "sluchaj"),
    BACK(CARD, ViewType.MESSAGE, "wstecz", false, "wstecz", "cofnij"),
    REMOVE_AND_OPEN_NEXT_MESSAGE(LIST, ViewType.LIST, "usun_i_dalej", true, "usun i dalej", "usun i nastepn"),
    REMOVE_AND_OPEN_NEXT_MESSAGE_CARD(CARD, ViewType.MESSAGE, "usun_i_dalej", true, "usun i dalej", "usun i nastepn"),
    MOVE_ON_LIST(LIST, ViewType.LIST, "usun", true, "usun", "skasuj", "do kosza"),
    MOVE_ON_LIST_CARD(emptySet(), ViewType.MESSAGE, "usun", true, "usun", "skasuj", "do kosza"),
    MOVE_ON_MESSAGE(emptySet(), ViewType.MESSAGE, "usun", true, "usun", "skasuj", "do kosza"),
    MOVE_ON_MESSAGE_CARD(CARD, ViewType.MESSAGE, "usun", true, "usun", "skasuj", "do kosza"),
    OPEN_ON_LIST(LIST, ViewType.LIST, "otworz", true, "otworz", "przeczytaj", "tak"),
    OPEN_ON_LIST_CARD(emptySet(), ViewType.MESSAGE, "otworz", true, "otworz", "przeczytaj"),
    RETRY_ON_MESSAGE(CARD, ViewType.MESSAGE, "odpowiedz", true, "odpowiedz"),
    NEXT_FROM_MESSAGE_CARD_OR_FINISH(CARD, ViewType.MESSAGE, "nastepna", false, "nastepn", "dalej", "kolejn"),
    PREVIOUS_FROM_MESSAGE_CARD(CARD, ViewType.MESSAGE, "lista", false, "wroc", "lista"),
    OPEN_RECIPIENTS_ON_NEW_MESSAGE(LIST, ViewType.NEW_MESSAGE, "nowa_wiadomosc", false, "napisz", "nowa wiadomosc", "nowy mail"),
    OPEN_RECIPIENTS_ON_CARD(CARD, ViewType.NEW_MESSAGE, "nowa_wiadomosc", false, "napisz", "nowa wiadomosc", "nowy mail"),
    NEW_MESSAGE_MERGE_RECIPIENTS(SEND, ViewType.NEW_MESSAGE, "odbiorcy", false, "odbiorc"),
    RETRY(SEND, ViewType.NEW_MESSAGE, "wyslij", false, "wyslij", "tak"),
    NEW_MESSAGE_OPEN_LIST(SEND, ViewType.NEW_MESSAGE, "anuluj", false, "anuluj", "nie"),
    FINISH(LIST, ViewType.LIST, "zakoncz", false, "zakoncz", "koniec", "nie"),
    FINISH_ON_MESSAGE_CARD(CARD, ViewType.MESSAGE, "zakoncz", false, "zakoncz", "koniec");

    // The vararg arrives as an array, and toList copies it into a list that is exposed as a
    // read-only Collection.
    val words: Collection<String> = words.toList()

    // A LinkedHashSet keeps the declaration order of entries. The step's input is looked up, so a
    // null type or a recipient, title or content step gets an empty set.
    companion object {
        /** The commands heard in a step, in matching order; empty for dictation steps. */
        fun of(type: MessageType?): Set<MessageAction> =
            entries.filterTo(LinkedHashSet()) { type != null && type.input in it.types }
    }
}
