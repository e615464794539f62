/*
 * Adds profession requirement lines to item tooltips. rule reads the item's custom data and
 * backpack markers to find a furniture kind and a bag tier, then asks ProfessionRecipeRules for
 * the rule that matches the item id. append takes that rule and the player's level from
 * ProfessionProgressClient and adds the requirement message and a coloured level line.
 */
package fr.valvatra.client;

import fr.valvatra.protocol.AdventureItems;
import fr.valvatra.protocol.BackpackItems;
import fr.valvatra.protocol.ProfessionRecipeRules;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.item.component.TooltipDisplay;

public final class ProfessionRecipeTooltips {
	private ProfessionRecipeTooltips() {}

	public static ProfessionRecipeRules.Rule rule(ItemStack stack) {
		if (stack == null || stack.isEmpty())
			return null;
		CompoundTag data = stack.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY).copyTag();
		// Royal armour skips the id lookup and maps to a FORGERON rule built with 30.
		if (data.getIntOr("valvatra_royal_armor", 0) == 1)
			return new ProfessionRecipeRules.Rule("FORGERON", 30, ProfessionRecipeRules.jobName("FORGERON"));
		String furniture = data.getStringOr("valvatra_woodcraft", "");
		// The furniture kind comes from valvatra_woodcraft, otherwise from kind inside
		// valvatra_furniture; both default to empty.
		if (furniture.isEmpty())
			furniture = data.getCompoundOrEmpty("valvatra_furniture").getStringOr("kind", "");
		String bag = data.getStringOr("valvatra_backpack_craft", "");
		// A marked backpack's tier overrides the craft tag, but only for tiers 0 to 5, which index
		// TIERS.
		if (BackpackItems.marked(stack)) {
			int tier = BackpackItems.tier(stack);
			if (tier >= 0 && tier < 6)
				bag = BackpackItems.TIERS[tier];
		}
		// An unmarked stack still gets a tier when it is one of the six backpack items, and the
		// first match wins.
		if (bag.isEmpty())
			for (int tier = 0; tier < 6; tier++)
				if (stack.is(AdventureItems.backpack(tier))) {
					bag = BackpackItems.TIERS[tier];
					break;
				}
		return ProfessionRecipeRules.rule(BuiltInRegistries.ITEM.getKey(stack.getItem()).toString(), furniture, bag);
	}

	public static List<Component> append(ItemStack stack, List<Component> lines) {
		// The lines come back unchanged when progress is inactive or the stack hides its tooltip.
		if (!ProfessionProgressClient.active() || stack.getOrDefault(DataComponents.TOOLTIP_DISPLAY,
				TooltipDisplay.DEFAULT).hideTooltip())
			return lines;
		ProfessionRecipeRules.Rule rule = rule(stack);
		if (rule == null)
			return lines;
		int level = ProfessionProgressClient.level(rule.job());
		ArrayList<Component> result = new ArrayList<>(lines);
		// Each line is added only when no existing line has the same text, so running append on
		// its own output adds nothing.
		if (result.stream().noneMatch(c -> c.getString().equals(rule.message())))
			result.add(Component.literal(rule.message()).withStyle(ChatFormatting.GOLD));
		// For example, level 12 against a rule of 20 gives Ton niveau 12/20 in red; 20 or more
		// turns it green.
		String current = "Ton niveau " + level + "/" + rule.level();
		if (result.stream().noneMatch(c -> c.getString().equals(current)))
			result.add(Component.literal(current).withStyle(level >= rule.level() ? ChatFormatting.GREEN
					: ChatFormatting.RED));
		return List.copyOf(result);
	}
}
