/*
 * Lists the custom blocks stored for the chunk the sending player stands in, eight per page,
 * framed by a clickable header and footer. execute fetches the chunk's list from
 * CustomBlockManager, derives the page count and clamps the requested page. It then sends, in
 * order, the header, either an empty notice or a summary plus one line per block, and the footer.
 * Each line has a hover with the block's details and a remove icon that runs the remove subcommand
 * at that block's coordinates.
 */
package fr.quariria.core.plugin.customblock.command;

import fr.quariria.core.plugin.command.AbstractCommand;
import fr.quariria.core.plugin.command.AllowSender;
import fr.quariria.core.plugin.command.ArgumentsCommand;
import fr.quariria.core.plugin.command.ArgumentsCommandType;
import fr.quariria.core.plugin.customblock.CustomBlockManager;
import fr.quariria.core.plugin.utils.ComponentUtils;
import fr.quariria.core.plugin.utils.PaginationUtils;
import fr.quariria.core.plugin.utils.PlatformUtils;
import fr.quariria.np.core.channel.customblock.CustomBlockData;

import java.util.List;
import java.util.Map;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.event.ClickEvent;
import net.kyori.adventure.text.event.HoverEvent;

import org.bukkit.Chunk;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

public class ChunkCustomBlockCommand extends AbstractCommand {

  /**
   * Entries per page; it drives both the page count and which slice of the list is shown.
   */
  private static final int PAGE_SIZE = 8;

  public ChunkCustomBlockCommand() {
    super(
        "npcore",
        List.of("customblock", "chunk"),
        List.of(new ArgumentsCommand("page", ArgumentsCommandType.OPTIONAL, Integer.class)),
        "quariria.core.admin",
        AllowSender.PLAYER
    );
  }

  @Override
  public boolean execute(CommandSender sender, Command command, String label, String[] args) {
    Player player = (Player) sender;
    Chunk chunk = player.getLocation().getChunk();
    List<CustomBlockData> customBlockDataList = CustomBlockManager.getBlockDataList(chunk);

    // Ceiling division with a floor of one: 17 blocks give (17 + 7) / 8 = 3 pages, and an empty
    // chunk still reports page 1 of 1 so the header and footer have a valid range.
    int maxPage = Math.max(1, (customBlockDataList.size() + PAGE_SIZE - 1) / PAGE_SIZE);
    // The page is the third argument, the position used by the "customblock chunk N" commands the
    // arrows build; with no third argument page 1 is shown.
    int page = args.length > 2 ? parsePage(args[2]) : 1;
    // Out-of-range requests are clamped, not rejected: page 0 or -4 becomes 1, and page 9 with 3
    // pages becomes 3.
    page = Math.min(Math.max(page, 1), maxPage);

    sendHeaderOrFooter(player, command, page, maxPage, true);

    if (customBlockDataList.isEmpty()) {
      PlatformUtils.send(player, ComponentUtils.translate("quariria-project.plugin-core.customblock.chunk.empty", player));
    } else {
      PlatformUtils.send(player, ComponentUtils.translate(
          "quariria-project.plugin-core.customblock.chunk.info",
          player,
          Map.of(
              "chunk-x", Component.text(chunk.getX()),
              "chunk-z", Component.text(chunk.getZ()),
              "count", Component.text(customBlockDataList.size()),
              "page", Component.text(page),
              "max-page", Component.text(maxPage)
          )
      ));

      // Sends indices from (page - 1) * 8 up to page * 8 exclusive, stopping early at the end of
      // the list: page 3 of 17 blocks sends only index 16.
      for (int i = (page - 1) * PAGE_SIZE; i < customBlockDataList.size() && i < page * PAGE_SIZE; i++) {
        PlatformUtils.send(player, buildEntry(player, command, customBlockDataList.get(i)));
      }
    }

    sendHeaderOrFooter(player, command, page, maxPage, false);
    return true;
  }

  /**
   * The entry text and its hover are translated from the same placeholder map, then a space and
   * the remove icon are appended.
   */
  private Component buildEntry(Player player, Command command, CustomBlockData data) {
    Map<String, Component> entryArgs = Map.of(
        "x", Component.text(data.getX()),
        "y", Component.text(data.getY()),
        "z", Component.text(data.getZ()),
        "namespace", Component.text(data.getType().getNamespace()),
        "id", Component.text(data.getType().getId())
    );

    // The click runs "customblock remove x y z" under the same root command with this block's
    // position, the argument form RemoveCustomBlockCommand parses.
    Component removeIcon = ComponentUtils.getIcon(false, player)
        .hoverEvent(HoverEvent.showText(ComponentUtils.translate(
            "quariria-project.plugin-core.customblock.chunk.remove-hover",
            player
        )))
        .clickEvent(ClickEvent.runCommand("/" + command.getName() + " customblock remove "
            + data.getX() + " " + data.getY() + " " + data.getZ()));

    return ComponentUtils.translate(
        "quariria-project.plugin-core.customblock.chunk.entry",
        player,
        entryArgs
    ).hoverEvent(HoverEvent.showText(ComponentUtils.translate(
        "quariria-project.plugin-core.customblock.chunk.entry-hover",
        player,
        entryArgs
    ))).append(Component.text(" ")).append(removeIcon);
  }

  /**
   * Header and footer share this builder and differ only in the template key; the other pagination
   * strings come from the help keys, and the title from the chunk listing key.
   */
  private void sendHeaderOrFooter(Player player, Command command, int page, int maxPage, boolean header) {
    String templateKey = "quariria-project.plugin-core.help." + (header ? "header" : "footer");
    String template = ComponentUtils.translateString(templateKey, player);
    String nextIcon = ComponentUtils.translateString("quariria-project.plugin-core.help.next-icon", player);
    String nextHover = ComponentUtils.translateString("quariria-project.plugin-core.help.next-hover", player);
    String previousIcon = ComponentUtils.translateString("quariria-project.plugin-core.help.previous-icon", player);
    String previousHover = ComponentUtils.translateString("quariria-project.plugin-core.help.previous-hover", player);
    String pageText = ComponentUtils.translateString("quariria-project.plugin-core.help.page", player);
    String separatorChar = ComponentUtils.translateString("quariria-project.plugin-core.help.separator-char", player);
    String separatorColor = ComponentUtils.translateString("quariria-project.plugin-core.help.separator-color", player);
    String title = ComponentUtils.translateString("quariria-project.plugin-core.customblock.chunk.title", player);
    // Both arrow commands are built even on the first or last page, so page - 1 or page + 1 can
    // fall outside 1..maxPage; execute clamps that value when the arrow is clicked.
    String nextCommand = "/" + command.getName() + " customblock chunk " + (page + 1);
    String previousCommand = "/" + command.getName() + " customblock chunk " + (page - 1);

    PlatformUtils.send(player, PaginationUtils.buildFooter(
        template,
        nextIcon,
        nextHover,
        previousIcon,
        previousHover,
        pageText,
        page,
        maxPage,
        nextCommand,
        previousCommand,
        title,
        separatorChar,
        separatorColor,
        300
    ));
  }

  /**
   * Returns 1 for non-numeric text such as "abc"; the caller still clamps the result into range.
   */
  private int parsePage(String raw) {
    try {
      return Integer.parseInt(raw);
    } catch (NumberFormatException e) {
      return 1;
    }
  }
}
