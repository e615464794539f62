/*
 * Matches one exact chat message and returns a copy with a gold, underlined action added that
 * copies the captured code to the clipboard. A null message or any other message is returned
 * unchanged.
 */
package fr.valvatra.client;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.ClickEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.HoverEvent;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.network.chat.Style;

/** Appends a copy-to-clipboard action to the private Discord link-code chat message. */
public final class DiscordLinkChat {
    /**
     * The backreference requires the command later in the text to repeat the same 16-character
     * code.
     */
    private static final Pattern CODE = Pattern.compile("^Ton code privé Discord : ([A-Z2-7]{16}) — valable 5 minutes, une seule utilisation\\. Dans le Discord ValvaTra, utilise /lier code:\\1\\. Ne partage pas ce code\\.$");

    private DiscordLinkChat() {}

    public static Component decorate(Component message) {
        if (message == null) return null;
        Matcher match = CODE.matcher(message.getString());
        if (!match.matches()) return message;
        MutableComponent action = Component.literal(" [Copier le code]").withStyle(Style.EMPTY.withColor(ChatFormatting.GOLD).withUnderlined(true).withClickEvent(new ClickEvent.CopyToClipboard(match.group(1))).withHoverEvent(new HoverEvent.ShowText(Component.literal("Copier le code de liaison Discord"))));
        // Appending to a copy leaves the incoming component untouched.
        return message.copy().append(action);
    }
}
