/*
 * Exercises the guard, resident and steam-car entities against an in-memory server level, along
 * with the client pieces the start wires up: guard and ghost renderers, armour hiding and name-tag
 * badges. Each test uses its own fresh level and two players, owner and stranger, because JUnit
 * builds a new instance per test by default. The helpers work together: car() makes a car owned by
 * owner, use() puts an item in slot 0 and interacts with the main hand, and said() reads the last
 * overlay message the entity sent back. The placement test changes the static
 * SteamCarItem.mayPlace hook and sets it back to refusing in a finally block, so later tests see
 * it refuse.
 */
package fr.valvatra.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mojang.authlib.GameProfile;
import fr.valvatra.protocol.CivicPayload;
import fr.valvatra.protocol.GuardEntity;
import fr.valvatra.protocol.ResidentEntity;
import fr.valvatra.protocol.SteamCarEntity;
import fr.valvatra.protocol.SteamCarItem;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.Function;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.state.AvatarRenderState;
import net.minecraft.client.renderer.entity.state.HumanoidRenderState;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.Unit;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EntityTypes;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.monster.Vex;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.ChestMenu;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.item.equipment.Equippable;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.storage.ValueStore;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.scores.PlayerTeam;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Guards, residents and steam cars with the server's hooks, and the renderers the start registers. */
class EntitiesTest {
  /**
   * Game directory for HostExample.client, used only by the armour and name-tag tests.
   */
  @TempDir Path game;
  final ServerLevel level = new ServerLevel();
  /**
   * owner is the car owner set by car(), and stranger is the other party in ownership, boarding
   * and attack checks.
   */
  final ServerPlayer owner = player("Aldric"), stranger = player("Brune");

  private ServerPlayer player(String name) {
    // nameUUIDFromBytes is deterministic, so a given name always yields the same UUID, while a new
    // name such as "Cyrille" yields a separate player.
    return new ServerPlayer(level, new GameProfile(UUID.nameUUIDFromBytes(name.getBytes()), name));
  }

  @SuppressWarnings("unchecked")
  private SteamCarEntity car(int model) {
    // The car is only built and never added to the level, and a test adds it when it needs world
    // queries.
    SteamCarEntity car = new SteamCarEntity(EntityTypes.VALVATRA_STEAM_CAR, level);
    car.model(model);
    car.owner(owner.getUUID());
    return car;
  }

  private static String said(ServerPlayer player) {
    // getLast throws NoSuchElementException if the player has received no overlay message, so each
    // call must follow an action that answers.
    return player.overlayMessages().getLast().getString();
  }

  @Test
  void guardsAndResidentsFollowTheServerHooks() {
    GuardEntity guard = new GuardEntity(ValvatraClient.GUARD, level);
    List<String> calls = new ArrayList<>();
    guard.boundaryCheck = () -> calls.add("limite");
    guard.checkpoint = () -> calls.add("étape");
    guard.assaulted = attacker -> calls.add("attaqué par " + attacker.getName().getString());
    guard.died = () -> calls.add("mort");
    // With no authorizedTarget set, one aiStep drops the target and runs boundaryCheck, then
    // checkpoint, in that order.
    guard.setTarget(stranger);
    guard.aiStep();
    assertNull(guard.getTarget());
    assertEquals(List.of("limite", "étape"), calls);
    // From here the predicate admits stranger alone, so owner stays refused even while targeted.
    guard.authorizedTarget = target -> target == stranger;
    guard.setTarget(stranger);
    guard.aiStep();
    assertSame(stranger, guard.getTarget());
    // A null target is refused before any predicate runs.
    assertFalse(guard.canAttack(null));
    assertFalse(guard.doHurtTarget(level, owner));
    assertTrue(guard.doHurtTarget(level, stranger));
    // One successful hit takes stranger from its starting health down to 17.
    assertEquals(17, stranger.getHealth());
    calls.clear();
    guard.hurtServer(level, new DamageSource(stranger, stranger), 5);
    // The first hit has an attacker and reaches assaulted with "Brune". The second, 20 points from
    // a source without an entity, kills the guard and gives "mort" followed by "étape".
    guard.hurtServer(level, new DamageSource(null, null), 20);
    assertFalse(guard.shouldBeSaved());
    assertEquals(List.of("attaqué par Brune", "mort", "étape"), calls);
    stranger.hurtServer(level, new DamageSource(null, null), 20);
    // A dead player is refused even though authorizedTarget still accepts it.
    assertFalse(guard.canAttack(stranger));

    List<Player> talks = new ArrayList<>();
    ResidentEntity resident = new ResidentEntity(ValvatraClient.RESIDENT, level);
    ResidentEntity remote = new ResidentEntity(ValvatraClient.RESIDENT, new ClientLevel());
    // Both residents share one recorder, so the single entry shows only a main-hand interaction on
    // the server level starts a conversation.
    resident.conversation = remote.conversation = talks::add;
    assertEquals(InteractionResult.SUCCESS, resident.interact(owner, InteractionHand.MAIN_HAND, Vec3.ZERO));
    // An off-hand use, and a use on the client level below, still answer SUCCESS but add nothing.
    assertEquals(InteractionResult.SUCCESS, resident.interact(owner, InteractionHand.OFF_HAND, Vec3.ZERO));
    assertEquals(InteractionResult.SUCCESS, remote.interact(owner, InteractionHand.MAIN_HAND, Vec3.ZERO));
    assertEquals(List.of(owner), talks);
  }

  private InteractionResult use(SteamCarEntity car, Player player, ItemStack held) {
    // Overwrites slot 0 with held, so a stack's count after the call shows what the car took from
    // it.
    player.getInventory().setItem(0, held);
    return car.interact(player, InteractionHand.MAIN_HAND, Vec3.ZERO);
  }

  @Test
  void carModelsSeatsCargoAndSupplies() {
    SteamCarEntity car = car(0);
    List<List<Integer>> shape = new ArrayList<>();
    for (int model = 0; model < 6; model++) {
      car.model(model);
      shape.add(List.of(car.rows(), car.seats(), car.cargo.getContainerSize()));
    }
    // For each model 0 to 5 the list holds rows, seats and cargo size, and cargo is always 9 slots
    // a row: model 2 has 3 rows and 27 slots, and model 4 has a single seat.
    assertEquals(List.of(List.of(1, 2, 9), List.of(2, 4, 18), List.of(3, 6, 27), List.of(2, 4, 18), List.of(1, 1, 9), List.of(1, 4, 9)), shape);
    // Model indices run from 0 to 5, and anything past them throws.
    assertThrows(IllegalArgumentException.class, () -> car.model(6));
    car.model(0);
    car.setYRot(90);
    // Turned to yaw 90 the car lies along X, so its box is 5.8 wide on that axis.
    assertEquals(5.8, car.getBoundingBox().getXsize(), 1e-6);

    ItemStack wheat = new ItemStack(Items.WHEAT, 3), hay = new ItemStack(Items.HAY_BLOCK, 2);
    // One wheat is taken and the status line shows 60 s of fodder with water at 0 of 5000.
    use(car, owner, wheat);
    assertEquals("Charrette marchande · fourrage : 60 s · eau : 0 / 5000 · Accroupi : descendre", said(owner));
    use(car, owner, hay);
    use(car, owner, hay);
    // The first hay fills fodder to its cap, so the second hay is refused and the player is
    // pointed to wheat for topping up.
    assertEquals("Assez de provisions : utilise du blé pour compléter la réserve.", said(owner));
    // Trace: wheat 3 → 2 and hay 2 → 1, one of each used, with fuel at the cap of 12000.
    assertEquals(List.of(12_000, 2, 1), List.of(car.fuel(), wheat.getCount(), hay.getCount()));
    use(car, owner, new ItemStack(Items.WATER_BUCKET));
    // A water bucket adds 1000 water and leaves an empty bucket in the slot.
    assertEquals(List.of(1000, Items.BUCKET), List.of(car.water(), owner.getInventory().getItem(0).getItem()));
    car.supplies(20_000, 4_500);
    use(car, owner, new ItemStack(Items.WATER_BUCKET));
    assertEquals("Abreuvoir plein.", said(owner));
    // supplies(20000, 4500) caps fuel at 12000, and 4500 plus a 1000 bucket would pass the 5000
    // maximum, so the bucket is refused and water stays at 4500.
    assertEquals(List.of(12_000, 4_500), List.of(car.fuel(), car.water()));

    owner.setShiftKeyDown(true);
    use(car, owner, ItemStack.EMPTY);
    // A sneaking owner with an empty hand opens the cargo as a chest menu with one row per car
    // row, so 1 for model 0.
    assertEquals(1, assertInstanceOf(ChestMenu.class, owner.containerMenu).getRowCount());
    // The same sneaking use by anyone else fails with the ownership message.
    assertEquals(InteractionResult.FAIL, use(car, stranger, ItemStack.EMPTY));
    assertEquals("Cet attelage appartient à un autre conducteur.", said(stranger));
    owner.setShiftKeyDown(false);
    use(car, owner, ItemStack.EMPTY);
    // Once the owner is aboard anyone may board, up to the seats.
    assertEquals(InteractionResult.SUCCESS, use(car, stranger, ItemStack.EMPTY));
    // Model 0 has 2 seats, so after owner and stranger a third player is refused, and the
    // passengers keep boarding order.
    assertEquals(InteractionResult.FAIL, use(car, player("Cyrille"), ItemStack.EMPTY));
    assertEquals(List.of(owner, stranger), car.getPassengers());
  }

  @Test
  void sneakHitDismantlesAnEmptyStoppedCar() {
    // Model 2 is used, and dismantling it gives back a VALVATRA_OMNIBUS item.
    SteamCarEntity car = car(2);
    car.supplies(5000, 3000);
    car.setPos(3, 64, 0);
    level.addFreshEntity(car);
    owner.setPos(0, 64, 0);
    stranger.setPos(0, 64, 0);
    DamageSource byOwner = new DamageSource(owner, owner);
    // A hit without sneaking never dismantles.
    assertFalse(car.hurtServer(level, byOwner, 1));
    owner.setShiftKeyDown(true);
    stranger.setShiftKeyDown(true);
    // A sneaking non-owner is refused.
    assertFalse(car.hurtServer(level, new DamageSource(stranger, stranger), 1));
    car.cargo.setItem(0, new ItemStack(Items.STICK));
    assertFalse(car.hurtServer(level, byOwner, 1));
    // A non-empty cargo blocks dismantling and names the three conditions.
    assertEquals("Pour démonter : arrête le véhicule, fais descendre les passagers et vide le coffre.", said(owner));
    car.cargo.setItem(0, ItemStack.EMPTY);
    owner.setPos(10, 64, 0);
    // At 10 blocks from the car, the owner is refused even with the cargo empty.
    assertFalse(car.hurtServer(level, byOwner, 1));
    owner.setPos(0, 64, 0);
    // Fills all 36 inventory slots so the packed car has nowhere to go.
    for (int i = 0; i < 36; i++) owner.getInventory().setItem(i, new ItemStack(Items.STICK, 64));
    assertFalse(car.hurtServer(level, byOwner, 1));
    assertEquals("Libère une case dans ton inventaire pour récupérer le véhicule.", said(owner));
    owner.getInventory().setItem(7, ItemStack.EMPTY);
    // Once slot 7 is free the hit succeeds, removes the entity, and the item lands in that freed
    // slot.
    assertTrue(car.hurtServer(level, byOwner, 1));
    assertTrue(car.isRemoved());
    ItemStack packed = owner.getInventory().getItem(7);
    assertSame(Items.VALVATRA_OMNIBUS, packed.getItem());
    CompoundTag data = packed.get(DataComponents.CUSTOM_DATA).copyTag();
    // The packed item keeps fuel and water under the same SkarFuel and SkarWater keys that
    // placement reads back.
    assertEquals(List.of(5000, 3000), List.of(data.getIntOr("SkarFuel", 0), data.getIntOr("SkarWater", 0)));
  }

  @Test
  void carsSaveAndLoadTheirState() {
    SteamCarEntity car = car(3);
    car.supplies(700, 800);
    car.cargo.setItem(4, new ItemStack(Items.DIAMOND, 2));
    car.snapTo(5, 64, 5, 90, 0);
    ValueStore saved = new ValueStore();
    car.saveWithoutId(saved);
    // The owner is saved as the UUID's string form, next to model, fuel and water as ints.
    assertEquals(List.of(3, owner.getUUID().toString(), 700, 800), List.of(saved.getIntOr("SkarModel", -1),
        saved.getStringOr("SkarOwner", ""), saved.getIntOr("SkarFuel", -1), saved.getIntOr("SkarWater", -1)));
    SteamCarEntity loaded = car(0);
    // Loading into a model-0 car replaces model, owner, supplies and cargo, and the equal boxes
    // show the size follows the loaded model and yaw.
    loaded.load(saved);
    assertEquals(List.of(3, owner.getUUID(), 700, 800), List.of(loaded.model(), loaded.owner(), loaded.fuel(), loaded.water()));
    assertEquals("2 minecraft:diamond", loaded.cargo.getItem(4).toString());
    assertEquals(car.getBoundingBox(), loaded.getBoundingBox());

    ValueStore odd = new ValueStore();
    odd.putInt("SkarModel", 9);
    odd.putString("SkarOwner", "personne");
    odd.putInt("SkarFuel", 50_000);
    loaded.load(odd);
    // Out-of-range data is clamped rather than rejected: model 9 becomes 5, fuel 50000 becomes
    // 12000, and missing water and cargo leave 0 and an empty chest.
    assertEquals(List.of(5, 12_000, 0, true), List.of(loaded.model(), loaded.fuel(), loaded.water(), loaded.cargo.isEmpty()));
    // An owner string that does not parse as a UUID leaves the owner null.
    assertNull(loaded.owner());
    assertFalse(loaded.shouldBeSaved());
    // Without the server's rail handler a rail car goes away.
    loaded.tick();
    assertTrue(loaded.isRemoved());
  }

  @Test
  void carsArePlacedOnlyWhereTheRulesAllow() {
    for (int x = -3; x <= 3; x++)
      for (int z = -5; z <= 25; z++) level.setBlockAndUpdate(new BlockPos(x, 63, z), Blocks.IRON_BLOCK.defaultBlockState());
    SteamCarItem berline = new SteamCarItem(new Item.Properties().stacksTo(1), 1);
    ItemStack stack = new ItemStack(berline, 2);
    // Custom data on the stack carries fuel and water into the car it places.
    CompoundTag supplies = new CompoundTag();
    supplies.putInt("SkarFuel", 600);
    supplies.putInt("SkarWater", 2000);
    stack.set(DataComponents.CUSTOM_DATA, CustomData.of(supplies));
    // A level whose dimension key is minecraft:the_nether, used to test the main-world rule.
    Level nether = new Level(ResourceKey.create(ResourceKey.createRegistryKey(Identifier.withDefaultNamespace("dimension")),
        Identifier.withDefaultNamespace("the_nether")), false) {};
    record Use(Level level, int y, int z, Direction face) {}
    // Every attempt targets the block at x 0 and consumes from the shared stack.
    Function<Use, InteractionResult> use = u -> berline.useOn(new UseOnContext(u.level, owner, InteractionHand.MAIN_HAND, stack,
        new BlockPos(0, u.y, u.z), u.face));
    // Insertion order matters: the first refusal runs under the refusing mayPlace, and each later
    // entry then fails only on its own rule.
    Map<Use, String> refused = new LinkedHashMap<>();
    refused.put(new Use(level, 63, 0, Direction.UP), "Pose le véhicule sur ton terrain ou dans une zone où tu peux construire.");
    refused.put(new Use(nether, 63, 0, Direction.UP), "Pose ton véhicule dans le monde principal.");
    refused.put(new Use(level, 63, 0, Direction.NORTH), "Vise le dessus d’un sol plat et dégagé.");
    refused.put(new Use(level, 70, 0, Direction.UP), "Vise le dessus d’un sol solide.");
    // At z −3 the car would reach past the floor's edge at z −5.
    refused.put(new Use(level, 63, -3, Direction.UP), "Le véhicule nécessite un sol plat et solide sous ses roues (les dalles sont acceptées).");
    try {
      for (var refusal : refused.entrySet()) {
        assertEquals(InteractionResult.FAIL, use.apply(refusal.getKey()));
        assertEquals(refusal.getValue(), said(owner));
        // Setting mayPlace to allow after the first refusal lets the remaining rules be reached
        // one by one.
        SteamCarItem.mayPlace = (player, floor) -> true;
      }
      // A use on the client level also answers SUCCESS, and across both successes the stack of 2
      // drops to 1.
      assertEquals(InteractionResult.SUCCESS, use.apply(new Use(new ClientLevel(), 63, 0, Direction.UP)));
      assertEquals(InteractionResult.SUCCESS, use.apply(new Use(level, 63, 0, Direction.UP)));
      SteamCarEntity car = level.getEntitiesOfClass(SteamCarEntity.class, new AABB(-9, 60, -9, 9, 70, 9)).getFirst();
      // The car stands centred on the targeted block, one block up at y 64, with model 1, the user
      // as owner, and the supplies from custom data.
      assertEquals(List.of(1, owner.getUUID(), 600, 2000, new Vec3(0.5, 64, 0.5), 1),
          List.of(car.model(), car.owner(), car.fuel(), car.water(), car.position(), stack.getCount()));
      assertEquals(InteractionResult.FAIL, use.apply(new Use(level, 63, 0, Direction.UP)));
      // The same spot is now taken by the placed car.
      assertEquals("Dégage la place : un bloc ou une personne gêne le véhicule.", said(owner));
      // Eleven parked cars plus the one just placed make twelve within range of z 18, where the
      // limit refuses a thirteenth.
      for (int i = 0; i < 11; i++) {
        SteamCarEntity parked = car(0);
        parked.setPos(0.5, 64, 60.5);
        level.addFreshEntity(parked);
      }
      assertEquals(InteractionResult.FAIL, use.apply(new Use(level, 63, 18, Direction.UP)));
      assertEquals("Douze véhicules sont déjà présents à proximité.", said(owner));
    } finally {
      // Puts the static hook back to refusing, as the first refusal of this test expects at its
      // start.
      SteamCarItem.mayPlace = (player, floor) -> false;
    }
  }

  @Test
  void guardSkinsAndTheHiddenGhostCarrier() {
    GuardRenderer renderer = new GuardRenderer(new EntityRendererProvider.Context());
    GuardEntity guard = new GuardEntity(ValvatraClient.GUARD, new ClientLevel());
    guard.setUUID(new UUID(0, 1));
    List<String> textures = new ArrayList<>();
    // Only the exact name with its accent selects the lizardman shaman skin, while a missing name
    // or "Chaman lezard" falls back to the wide Alex texture.
    for (String name : new String[] {null, "Chaman lézard", "Chaman lezard"}) {
      guard.setCustomName(name == null ? null : Component.literal(name));
      HumanoidRenderState state = renderer.createRenderState();
      renderer.extractRenderState(guard, state, 0);
      textures.add(renderer.getTextureLocation(state).toString());
    }
    assertEquals(List.of("minecraft:textures/entity/player/wide/alex.png", "valvatra:textures/entity/dwag/lizardman_shaman.png",
        "minecraft:textures/entity/player/wide/alex.png"), textures);

    GhostCarrierRenderer ghosts = new GhostCarrierRenderer(new EntityRendererProvider.Context());
    Vex vex = new Vex(EntityType.VEX, new ClientLevel());
    // A plain vex is drawn, and only the exact custom name below hides it.
    assertTrue(ghosts.shouldRender(vex, null, 0, 0, 0, 0));
    vex.setCustomName(Component.literal("valvatra:night_ghost_carrier"));
    assertFalse(ghosts.shouldRender(vex, null, 0, 0, 0, 0));
  }

  @Test
  void armourIsHiddenAsTheServerSays() {
    Minecraft mc = HostExample.client(game);
    LocalPlayer other = new LocalPlayer(mc.level, new GameProfile(UUID.randomUUID(), "Brune"), mc.getConnection());
    ItemStack helmet = new ItemStack(Items.VANADINITE_HELMET), elytra = new ItemStack(Items.PAPER);
    elytra.set(DataComponents.EQUIPPABLE, new Equippable(EquipmentSlot.CHEST));
    elytra.set(DataComponents.GLIDER, Unit.INSTANCE);
    List<Boolean> hidden = new ArrayList<>();
    // Each entry gives revision, hidden and world, and the five results trace as follows: hidden,
    // then unchanged because revision 1 repeats, then shown at revision 2, then ignored for
    // the_nether, then hidden again at revision 4.
    for (String change : new String[] {"1,true,overworld", "1,false,overworld", "2,false,overworld", "3,true,the_nether", "4,true,overworld"}) {
      String[] c = change.split(",");
      ValvatraClient.payload(mc.getConnection(), new CivicPayload("{\"mode\":\"armor-appearance\",\"version\":1,\"revision\":" + c[0]
          + ",\"world\":\"minecraft:" + c[2] + "\",\"players\":[{\"uuid\":\"" + other.getUUID() + "\",\"entity\":" + other.getId()
          + ",\"hidden\":" + c[1] + ",\"forcedVisible\":false}]}"));
      AvatarRenderState state = new AvatarRenderState();
      state.headEquipment = helmet;
      state.chestEquipment = elytra;
      // The filter empties the head slot when hidden but always leaves the glider chest piece as
      // the same stack.
      ArmorVisibility.filter(other, state);
      hidden.add(state.headEquipment.isEmpty());
      assertSame(elytra, state.chestEquipment);
    }
    assertEquals(List.of(true, true, false, false, true), hidden);
    // After a version 2 payload, the player is no longer reported as hidden.
    ValvatraClient.payload(mc.getConnection(), new CivicPayload("{\"mode\":\"armor-appearance\",\"version\":2}"));
    assertFalse(ArmorVisibility.hidden(other));
  }

  @Test
  void nameTagsGetTheLevelBadge() {
    Minecraft mc = HostExample.client(game);
    PlayerTeam team = new PlayerTeam("rang");
    mc.player.setTeam(team);
    GuardEntity guard = new GuardEntity(ValvatraClient.GUARD, mc.level);
    guard.setTeam(team);
    Component tag = Component.literal("Aldric");
    List<String> shown = new ArrayList<>();
    // Prefixes travel as the insertion text of the team prefix: levels 12 and 1500 and the founder
    // flag give a badge, while level 0, a non-numeric level or a prefix without valvatra: leave
    // the tag as it is.
    for (String prefix : new String[] {"valvatra:level:12:red", "valvatra:level:1500:green", "valvatra:level:7:red:founder",
        "valvatra:level:0:red", "valvatra:level:douze:red", "level:12:red"}) {
      team.setPlayerPrefix(Component.empty().withStyle(style -> style.withInsertion(prefix)));
      shown.add(RankedAvatarRenderer.decorate(tag, mc.player).getString());
      // A guard in the same team always gets the very same tag instance back.
      assertSame(tag, RankedAvatarRenderer.decorate(tag, guard));
    }
    assertEquals(List.of("\uE4F4 Aldric", "\uE4E7 1500 · Aldric", "\uE8D1 Aldric", "Aldric", "Aldric", "Aldric"), shown);
  }
}
