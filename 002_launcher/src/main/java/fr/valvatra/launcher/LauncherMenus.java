/*
 * Builds and runs the launcher's modal overlay pages: a dimmed Shade is laid over the app's
 * surface and holds a centred card with a header, a body and a footer. Each menu method calls
 * page, which the first time disables every surface component and records its previous state and
 * the focus owner, then returns an empty body to fill and lets footer add the main button; close
 * undoes all of this. Login and server discovery run on virtual threads and post their results
 * back to the Swing event thread. Those results are dropped when the shade has been replaced or
 * the auth epoch has moved on. Server edits go to a draft copy and reach the settings only when
 * the user confirms, with the old values put back if saving throws.
 */
package fr.valvatra.launcher;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GridLayout;
import java.awt.KeyboardFocusManager;
import java.awt.LayoutManager;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.imageio.ImageIO;
import javax.swing.AbstractAction;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.Timer;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;
import javax.swing.border.LineBorder;
import javax.swing.border.MatteBorder;
import javax.swing.plaf.basic.BasicScrollBarUI;

/**
 * Overlay state for one Launcher. Its methods read and change the app's fields directly (surface,
 * settings, session, authEpoch), so every page is built against whatever state the app holds at
 * that moment.
 */
final class LauncherMenus {
  /**
   * BG and GOLD come from ImperialStyle so the overlay matches the rest of the launcher. TILE is
   * the pale fill used for fields and rows, and EDGE is the thin border colour.
   */
  static final Color BG = ImperialStyle.STONE, TILE = new Color(0xF2EEE5), EDGE = new Color(0xAA9B82), GOLD = ImperialStyle.GOLD;
  final Launcher app;
  /**
   * Non-null exactly while an overlay is on screen. page replaces it, close sets it to null, and
   * visible() tests it.
   */
  Shade shade;
  /**
   * Recreated by every page call, so notice always writes into the page currently shown.
   */
  JLabel feedback;
  /**
   * Refresh timer of the discovery page. page and close stop it, so a scan never keeps running
   * after the user leaves that page.
   */
  Timer pageTimer;
  /**
   * Captured only when the first page of an overlay opens, not when one page replaces another, so
   * close returns focus to whatever had it before the overlay appeared.
   */
  Component priorFocus;
  /**
   * Keyed by identity so each component's own enabled state is kept even if two components compare
   * equal. Entries are recorded once per overlay and replayed by close.
   */
  final Map<Component,Boolean> enabled = new IdentityHashMap<>();
  /**
   * Working copy of the server list that the list and editor pages change. choice is the selected
   * index into draft, and both are copied back into the settings only on confirmation.
   */
  List<LauncherSettings.Server> draft;
  int choice;

  LauncherMenus(Launcher app) { this.app = app; }

  boolean visible() { return shade != null; }

  /**
   * Tears down the overlay and gives the surface back its earlier state. Calling it when nothing
   * is shown only stops the timer.
   */
  void close() {
    // While a repair runs, close does nothing at all, so neither Escape, the close button nor a
    // click outside the card can dismiss the page.
    if(app.repairing) return;
    // Stopped before the shade check so the timer is cancelled even when no page remains.
    if(pageTimer != null) { pageTimer.stop(); pageTimer = null; }
    if(shade == null) return;
    // Password text is wiped before the panel is dropped, so no secret stays in a detached
    // component.
    clearPasswords(shade);
    app.surface.remove(shade); shade = null;
    // Each component gets back the exact enabled state it had when the overlay opened, not simply
    // true.
    enabled.forEach(Component::setEnabled);
    enabled.clear();
    // The play button is set from the current launching and updating flags rather than from the
    // saved map, because those flags may have changed while the overlay was open.
    app.surface.play.setEnabled(!app.launching && !app.updating);
    app.surface.revalidate(); app.surface.repaint();
    if(priorFocus != null) priorFocus.requestFocusInWindow();
  }

  /**
   * Shows a new page and returns its empty vertical body for the caller to fill. height is the
   * card's largest height; Shade.doLayout shrinks it to fit the surface. Callers add their footer
   * buttons after this returns.
   */
  JPanel page(String kicker, String title, String subtitle, int height) {
    // Any open account popup on the surface is closed first so it cannot sit above or beside the
    // overlay.
    if(app.surface != null) app.surface.closeAccount();
    // Switching pages stops the discovery timer too, so a scan scheduled for the old page does not
    // start.
    if(pageTimer != null) { pageTimer.stop(); pageTimer = null; }
    // First page of an overlay: record the focus owner and each component's enabled state, then
    // disable them so the surface cannot be used underneath.
    if(shade == null) {
      priorFocus = KeyboardFocusManager.getCurrentKeyboardFocusManager().getFocusOwner();
      for(Component component : app.surface.getComponents()) {
        enabled.put(component, component.isEnabled());
        component.setEnabled(false);
      }
    } else {
      // Replacing a page keeps the map filled by the first page. Recording again here would store
      // false for every component, which close would then restore.
      clearPasswords(shade);
      app.surface.remove(shade);
    }
    // Z-order 0 puts the shade in front of the other surface children, so it paints on top and
    // receives the mouse clicks.
    shade = new Shade(height); app.surface.add(shade); app.surface.setComponentZOrder(shade,0);
    // The shade is sized to cover the whole surface right away, so the layout pass below has real
    // dimensions to centre the card in.
    shade.setBounds(0,0,app.surface.getWidth(),app.surface.getHeight());
    JPanel card = shade.card;
    JPanel header = clear(new BorderLayout(20,8));
    JPanel titles = vertical();
    titles.add(label(kicker,10,GOLD));
    titles.add(Box.createVerticalStrut(9));
    titles.add(label(title,28,ImperialStyle.INK,true));
    titles.add(Box.createVerticalStrut(7));
    titles.add(label(subtitle,13,ImperialStyle.MUTED));
    header.add(titles, BorderLayout.CENTER);
    MenuButton closeButton = button("Fermer",false,this::close); closeButton.setPreferredSize(new Dimension(80,36));
    JPanel closeRow = clear(new FlowLayout(FlowLayout.RIGHT,0,0)); closeRow.add(closeButton);
    header.add(closeRow, BorderLayout.EAST);
    header.setBorder(new EmptyBorder(0,0,22,0));
    card.add(header, BorderLayout.NORTH);
    JPanel body = vertical();
    card.add(body, BorderLayout.CENTER);
    // A single space rather than empty text keeps the label one line tall, so the footer does not
    // change height when the first message appears.
    feedback = label(" ",12,new Color(0x9B332D));
    shade.footer = clear(new BorderLayout(12,0));
    shade.footer.setBorder(new CompoundBorder(new MatteBorder(1,0,0,0,EDGE), new EmptyBorder(18,0,0,0)));
    shade.footer.add(feedback, BorderLayout.CENTER);
    card.add(shade.footer, BorderLayout.SOUTH);
    // Escape is bound at window scope so it closes the page whichever field has focus.
    shade.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE,0),"close");
    shade.getActionMap().put("close", new AbstractAction(){ public void actionPerformed(ActionEvent event){ close(); } });
    app.surface.revalidate();
    // Lays out the whole new tree at once instead of waiting for the next revalidation, so the
    // card and its children have bounds before the first repaint.
    layoutAll(shade);
    app.surface.repaint();
    return body;
  }

  /**
   * Puts the primary button on the right of the footer. The focus request is deferred until the
   * current event finishes, after the button is in the shown hierarchy.
   */
  void footer(String text, Runnable action) {
    MenuButton button = button(text,true,action);
    button.setPreferredSize(new Dimension(205,44));
    shade.footer.add(button, BorderLayout.EAST);
    SwingUtilities.invokeLater(button::requestFocusInWindow);
  }

  /**
   * Wraps the text in HTML so long messages wrap inside the label, after escaping so any < > or &
   * in the message show up as plain text. The tooltip keeps the raw text. Does nothing before the
   * first page exists.
   */
  void notice(String message) { if(feedback != null) { feedback.setText("<html>"+escape(message)+"</html>"); feedback.setToolTipText(message); } }

  /**
   * With an overlay shown, the error appears inline on that page. Otherwise a message page opens,
   * and its button only closes. A null exception message is replaced by a generic French fallback
   * in both cases.
   */
  void error(Exception exception) {
    if(visible()) notice(exception.getMessage()==null?"Action indisponible. Réessaie.":exception.getMessage());
    else message("Une action n'a pas abouti",exception.getMessage()==null?"Réessaie dans un instant.":exception.getMessage(),"Compris",this::close);
  }

  /**
   * Simple page with one paragraph. The button closes first and then runs the action, so the
   * action may open another page without being torn down. When the action is close itself, the
   * second call finds no shade and returns.
   */
  void message(String title, String message, String action, Runnable runnable) {
    page("VALVATRA",title,"",340).add(paragraph(message));
    footer(action,()->{ close(); runnable.run(); });
  }

  /**
   * Depth-first walk of the component tree. A password field is matched before the Container test,
   * so it is cleared and not searched further.
   */
  static void clearPasswords(Container container) {
    for(Component component : container.getComponents()) {
      if(component instanceof JPasswordField field) field.setText("");
      else if(component instanceof Container child) clearPasswords(child);
    }
  }

  /**
   * Hub page. labels and actions are parallel arrays, so entry i of one must match entry i of the
   * other. The repair entry builds a new LauncherDashboard each time it is clicked.
   */
  void settingsHub() {
    JPanel panel = page("PRÉFÉRENCES","Réglages","Tous les outils du launcher, au même endroit.",440);
    String[] labels = {"Graphismes et performances","Choisir ou ajouter un serveur","Vérifier et réparer le jeu"};
    Runnable[] actions = {this::graphics, app::servers, ()->{ new LauncherDashboard(app).repair(); }};
    for(int index=0; index<labels.length; index++) {
      MenuButton option = button(labels[index],false,actions[index]);
      // An unbounded width with a fixed height makes each option stretch across the body in the
      // vertical BoxLayout without growing taller.
      option.setMaximumSize(new Dimension(Integer.MAX_VALUE,44));
      option.setPreferredSize(new Dimension(600,44));
      option.setAlignmentX(Component.LEFT_ALIGNMENT);
      panel.add(option);
      panel.add(Box.createVerticalStrut(12));
    }
    footer("Retour à l’accueil",this::close);
  }

  /**
   * Account page. With no live session and no remembered login for the selected server's address,
   * it opens the login form instead and returns.
   */
  void preferences() {
    if(app.session == null && !app.remembered.exists(app.settings.current().address())) { account(false,false); return; }
    JPanel panel = page("COMPTE VALVATRA","Bienvenue, " + app.settings.nickname,"Votre compte est vérifié pour le serveur sélectionné.",410);
    panel.add(paragraph("La connexion est vérifiée au lancement du jeu. Se déconnecter efface aussi le mot de passe mémorisé sur ce PC."));
    panel.add(Box.createVerticalStrut(15));
    panel.add(button("Changer mon skin",true,()->new SkinMenu(app).open()));
    footer("Se déconnecter",()->{
      // Logout forgets the stored login for this address and drops the session. Incrementing
      // authEpoch makes any login still in flight throw its result away when it comes back. If
      // forgetting fails, the exception is shown and the session stays.
      try { app.remembered.forget(app.settings.current().address()); app.session=null; app.authEpoch++; close(); app.surface.repaint(); }
      catch(Exception exception) { error(exception); }
    });
  }

  /**
   * Shader toggle page. The checkbox starts from the value stored under the app's root folder.
   */
  void graphics() {
    JPanel panel = page("VOTRE CONFORT DE JEU","Graphismes","Un rendu à votre image, selon les capacités de votre PC.",470);
    JCheckBox shaders = new JCheckBox("Activer les shaders");
    shaders.setOpaque(false); shaders.setForeground(ImperialStyle.INK);
    shaders.setFont(ImperialStyle.body(16)); shaders.setAlignmentX(Component.LEFT_ALIGNMENT);
    // If the current value cannot be read, the error is shown inline and the page stays without
    // the checkbox or a save button.
    try { shaders.setSelected(GraphicsRuntime.enabled(app.root)); } catch(Exception exception) { error(exception); return; }
    panel.add(shaders); panel.add(Box.createVerticalStrut(20));
    panel.add(paragraph("Coché : les shaders seront activés en jeu.\nDécoché : les shaders seront désactivés.\n\nCe choix s'applique au prochain lancement. Le pack proposé est Complementary Reimagined.\n\nVous pouvez aussi les régler ou les couper en jeu : Options → Options graphiques → Packs de shaders."));
    footer("Enregistrer",()->{
      try {
        // Saving is refused while the game client runs. The refusal is thrown as an exception so
        // it goes through the same inline error path as a failed write.
        if(app.clientRunning()) throw new IllegalArgumentException("Ferme Minecraft pour modifier ce choix depuis le launcher, ou utilise les options graphiques en jeu.");
        GraphicsRuntime.enabled(app.root,shaders.isSelected()); close();
      } catch(Exception exception) { error(exception); }
    });
  }

  /**
   * Login or account creation form. create adds the confirmation and activation-code fields, and
   * play launches the game after a successful login. Incrementing authEpoch on entry makes any
   * earlier submission still running discard its result.
   */
  void account(boolean create, boolean play) {
    app.authEpoch++;
    JPanel panel = page("COMPTE VALVATRA",create?"Créer / activer mon compte":"Connexion",
      create?"Votre identité et votre progression restent protégées.":"Connectez-vous pour rejoindre votre serveur.",create?620:500);
    // The shade of this form, kept so later callbacks can tell whether the same page is still on
    // screen.
    Shade attempt = shade;
    // The server address is read once, so the whole attempt targets the server selected when the
    // form opened.
    String server = app.settings.current().address();
    panel.add(label("PSEUDO",10,GOLD)); panel.add(Box.createVerticalStrut(5));
    JTextField nickname = field(app.settings.nickname); nickname.setName("nickname"); panel.add(nickname);
    panel.add(Box.createVerticalStrut(12));
    panel.add(label("MOT DE PASSE · 6 CARACTÈRES MINIMUM",10,GOLD)); panel.add(Box.createVerticalStrut(5));
    JPasswordField password = passwordField(); password.setName("password"); panel.add(password);
    panel.add(Box.createVerticalStrut(12));
    // Both fields are always created. In login mode they are never added, so they stay empty: the
    // confirmation gives an empty array and the code gives an empty string.
    JPasswordField confirmation = passwordField(); JTextField invitation = field("");
    if(create) { panel.add(label("CONFIRMER LE MOT DE PASSE",10,GOLD)); panel.add(Box.createVerticalStrut(5)); panel.add(confirmation); panel.add(Box.createVerticalStrut(12));
      panel.add(label("CODE D'ACTIVATION · UNIQUEMENT POUR UN PSEUDO RÉSERVÉ",10,GOLD)); panel.add(Box.createVerticalStrut(5)); invitation.setName("invitation"); panel.add(invitation); panel.add(Box.createVerticalStrut(10)); }
    JCheckBox remember = new JCheckBox("Se souvenir de moi — connexion automatique");
    remember.setName("remember");
    remember.setEnabled(RememberedLogin.supported());
    // Where remembering is unsupported, the box is disabled and relabelled, but it can still be
    // preselected below if a stored entry exists.
    if(!RememberedLogin.supported()) remember.setText("Connexion enregistrée : bientôt sur Mac");
    remember.setOpaque(false); remember.setForeground(ImperialStyle.INK); remember.setFont(ImperialStyle.body(13));
    remember.setAlignmentX(Component.LEFT_ALIGNMENT); remember.setSelected(app.remembered.exists(server)); panel.add(remember);
    panel.add(Box.createVerticalGlue());
    AtomicBoolean submitting = new AtomicBoolean();
    // Validates on the event thread, then sends the request on a virtual thread. The submitting
    // flag drops any extra click or Enter while a request is in flight.
    Runnable submit = ()->{
      if(submitting.get()) return; char[] pass = password.getPassword(), repeated = confirmation.getPassword(); String name = nickname.getText().trim(), code = invitation.getText().trim();
      try {
        // 3 to 16 ASCII letters, digits or underscores, checked after trimming: "ab" or "Jean-Luc"
        // are rejected, "Steve_01" passes.
        if(!name.matches("[A-Za-z0-9_]{3,16}")) throw new IllegalArgumentException("Choisis un pseudo de 3 à 16 lettres, chiffres ou _.");
        // Length is counted in chars, so 6 to 128 UTF-16 units.
        if(pass.length<6||pass.length>128) throw new IllegalArgumentException("Mot de passe : 6 à 128 caractères.");
        if(create&&!Arrays.equals(pass,repeated)) throw new IllegalArgumentException("Les deux mots de passe sont différents.");
        // Called only so any exception it throws is reported before a request starts. Its return
        // value is not used here.
        AccountClient.endpoint(server,create);
      } catch(Exception exception) { Arrays.fill(pass,(char)0); error(exception); return; } finally { Arrays.fill(repeated,(char)0); }
      // The remember choice and the epoch are read on the event thread before the fields are
      // cleared. The flag is set only after validation passes, so a rejected form can be fixed and
      // sent again.
      boolean remembering = remember.isSelected(); long epoch = app.authEpoch; submitting.set(true);
      // The visible secret fields are cleared as soon as the request is accepted, so the password
      // no longer sits in the UI while the request runs.
      password.setText(""); confirmation.setText(""); invitation.setText(""); notice("Vérification du compte…");
      Thread.ofVirtual().start(()->{
        // connect gets a clone so the original array is still intact when it is saved below. The
        // finally block zeroes the original afterwards.
        try { AccountClient.Session session = AccountClient.connect(server,name,pass.clone(),code,create);
          // Checking the epoch and saving or forgetting happen under one lock, so no other code
          // holding the same lock can run between the check and the write.
          synchronized(app.remembered) {
            // A newer login attempt or a logout happened meanwhile: drop this result.
            if(app.authEpoch != epoch) return;
            // The login is stored under the name the server returned, not the name that was typed.
            if(remembering) app.remembered.save(server,session.name(),pass);
            else app.remembered.forget(server);
          }
          SwingUtilities.invokeLater(()->{
            // Checked again on the event thread: the page may have been replaced, or the epoch
            // bumped by a logout or a new form, after the background lock was released.
            if(shade != attempt || app.authEpoch != epoch) return;
            // The server-side name is written back into the settings before the session is set.
            // play then continues the launch that asked for the login.
            try { app.settings.nickname=session.name(); app.settings.save(); app.session=session; close(); app.surface.repaint(); if(play) app.play(); }
            catch(Exception exception) { error(exception); }
          });
        } catch(Exception exception) { SwingUtilities.invokeLater(()->{ if(shade==attempt) error(exception); }); }
        finally { Arrays.fill(pass,(char)0); submitting.set(false); }
      });
    };
    footer(create?"Activer mon compte":"Se connecter",submit);
    // Enter in either password field submits. The nickname field has no such listener.
    password.addActionListener(event->submit.run()); confirmation.addActionListener(event->submit.run());
    // Switches between login and creation with a fresh call, which keeps play and bumps the epoch
    // again.
    MenuButton other = button(create?"Déjà un compte":"Créer / activer un compte",false,()->account(!create,play));
    other.setPreferredSize(new Dimension(210,42)); shade.footer.add(other, BorderLayout.WEST);
    SwingUtilities.invokeLater(nickname::requestFocusInWindow);
  }

  /**
   * Styled to look like field, but uses a line border instead of custom painting and is 44 pixels
   * tall rather than 48.
   */
  static JPasswordField passwordField() {
    JPasswordField field = new JPasswordField(); field.setBackground(new Color(0xF2EEE5)); field.setForeground(ImperialStyle.INK); field.setCaretColor(ImperialStyle.INK); field.setFont(ImperialStyle.body(17)); field.setBorder(new CompoundBorder(new LineBorder(EDGE),new EmptyBorder(10,14,10,14))); field.setPreferredSize(new Dimension(500,44)); field.setMaximumSize(new Dimension(Integer.MAX_VALUE,44)); field.setAlignmentX(Component.LEFT_ALIGNMENT); return field;
  }

  /**
   * Starts a server-list session from a copy of the saved list and index, so edits stay off the
   * settings until confirmed.
   */
  void servers() { draft=new ArrayList<>(app.settings.servers); choice=app.settings.selected; serverList(); }

  /**
   * Rebuilt from draft on every call, including after an add, edit or removal, so the list never
   * holds stale rows.
   */
  void serverList() {
    JPanel panel = page("VOTRE PROCHAINE AVENTURE","Mes serveurs","Retrouvez vos mondes favoris et choisissez votre destination.",600);
    DefaultListModel<LauncherSettings.Server> model = new DefaultListModel<>(); draft.forEach(model::addElement);
    // choice is clamped into range: with 3 servers and choice 5 the selection becomes index 2.
    JList<LauncherSettings.Server> list = new JList<>(model); list.setName("servers"); list.setFixedCellHeight(76); list.setSelectionMode(ListSelectionModel.SINGLE_SELECTION); list.setOpaque(false); list.setBackground(BG); list.setBorder(null); list.setSelectedIndex(Math.max(0,Math.min(choice,model.size()-1)));
    // The renderer builds a new ServerRow for every cell it paints. These rows draw themselves and
    // hold no shared state.
    list.setCellRenderer((items,server,index,selected,focused)->new ServerRow(server,selected));
    // Events still adjusting and the -1 sent on deselection are ignored, so choice keeps a valid
    // index.
    list.addListSelectionListener(event->{ if(!event.getValueIsAdjusting()&&list.getSelectedIndex()>=0) choice=list.getSelectedIndex(); });
    JScrollPane scroll = new JScrollPane(list); scroll.setAlignmentX(Component.LEFT_ALIGNMENT); scroll.setBorder(null); scroll.setOpaque(false); scroll.getViewport().setOpaque(false); scroll.getVerticalScrollBar().setPreferredSize(new Dimension(7,0));
    // Zero-size arrow buttons hide the scroll arrows and leave a thin bar in the launcher colours.
    scroll.getVerticalScrollBar().setUI(new BasicScrollBarUI(){ protected void configureScrollBarColors(){ thumbColor=new Color(0x5D5641); trackColor=BG; } protected JButton createDecreaseButton(int orientation){ return zero(); } protected JButton createIncreaseButton(int orientation){ return zero(); } JButton zero(){ JButton button=new JButton(); button.setPreferredSize(new Dimension(0,0)); return button; } });
    panel.add(scroll); panel.add(Box.createVerticalStrut(14));
    JPanel actions = clear(new GridLayout(1,3,10,0)); actions.setMaximumSize(new Dimension(Integer.MAX_VALUE,42)); actions.setPreferredSize(new Dimension(650,42));
    // Adding stops at 100 entries. A negative index tells the editor to create a new entry.
    actions.add(button("Ajouter un serveur",false,()->{ if(draft.size()>=100) notice("La liste est limitée à 100 serveurs."); else editor(-1); }));
    actions.add(button("Modifier",false,()->editor(choice)));
    // At least one server must remain. After a removal, choice is clamped: removing index 3 of 4
    // leaves choice 2.
    actions.add(button("Retirer",false,()->{ if(draft.size()<=1) notice("Conserve au moins un serveur dans la liste."); else { draft.remove(choice); choice=Math.min(choice,draft.size()-1); serverList(); } }));
    panel.add(actions);
    footer("Choisir ce serveur",()->{
      // Snapshot of the live list and index, used to roll back if saving throws.
      var saved=new ArrayList<>(app.settings.servers); int previous=app.settings.selected;
      // draft replaces the live list in place, and status is cleared before refresh so the surface
      // does not keep showing data from the old server.
      try { app.settings.servers.clear(); app.settings.servers.addAll(draft); app.settings.selected=choice; app.settings.save(); app.status=null; close(); app.surface.repaint(); app.refresh(); }
      catch(Exception exception) { app.settings.servers.clear(); app.settings.servers.addAll(saved); app.settings.selected=previous; error(exception); }
    });
  }

  /**
   * Add or edit form for draft entries; index -1 means a new server. Changes reach draft only,
   * never the saved settings.
   */
  void editor(int index) {
    LauncherSettings.Server original = index<0?null:draft.get(index);
    JPanel panel = page("MES SERVEURS",index<0?"Nouvelle destination":"Modifier le serveur","Un nom familier, une adresse, et votre aventure vous attend.",490);
    panel.add(label("NOM DU SERVEUR",10,GOLD)); panel.add(Box.createVerticalStrut(9));
    JTextField name = field(original==null?"Mon serveur ValvaTra":original.name()); name.setName("serverName"); panel.add(name);
    panel.add(Box.createVerticalStrut(22)); panel.add(label("ADRESSE DU SERVEUR",10,GOLD)); panel.add(Box.createVerticalStrut(9));
    JTextField address = field(original==null?"127.0.0.1:25565":original.address()); address.setName("serverAddress"); panel.add(address);
    panel.add(Box.createVerticalStrut(10)); panel.add(label("Une adresse IP ou un domaine, avec un port si nécessaire.",12,ImperialStyle.MUTED));
    panel.add(Box.createVerticalGlue());
    // Names are trimmed and must be 1 to 48 characters. The address is handed to
    // ServerStatus.address only so a bad address is reported by its exception before anything is
    // stored.
    Runnable save=()->{ try {
        String title=name.getText().trim(), host=address.getText().trim();
        if(title.isBlank()||title.length()>48) throw new IllegalArgumentException("Le nom doit contenir entre 1 et 48 caractères.");
        ServerStatus.address(host); LauncherSettings.Server server=new LauncherSettings.Server(title,host);
        // A new server is appended and becomes the selection, while an edit replaces the entry in
        // place and keeps choice. Both paths go back to the list.
        if(index<0) { draft.add(server); choice=draft.size()-1; } else draft.set(index,server); serverList();
    } catch(Exception exception) { error(exception); } };
    footer("Valider",save);
    // Back returns to the list without touching draft.
    MenuButton back=button("Retour",false,this::serverList); back.setPreferredSize(new Dimension(92,42)); shade.footer.add(back, BorderLayout.WEST);
    address.addActionListener(event->save.run());
  }

  /**
   * Lists servers found by DiscoveryClient. A scan runs at once and then every 10 seconds until
   * the page is left.
   */
  void discovered() {
    JPanel panel = page("LOCAL & PUBLIC","Serveurs ValvaTra","Les serveurs disponibles se mettent à jour automatiquement.",600);
    // Scan results are applied only while this shade is still on screen.
    Shade attempt=shade;
    DefaultListModel<LauncherSettings.Server> model=new DefaultListModel<>(); JList<LauncherSettings.Server> list=new JList<>(model);
    list.setName("discovered"); list.setFixedCellHeight(76); list.setBackground(BG); list.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
    list.setCellRenderer((items,server,index,selected,focused)->new ServerRow(server,selected));
    JScrollPane scroll=new JScrollPane(list); scroll.setBorder(null); scroll.getViewport().setBackground(BG); scroll.setAlignmentX(Component.LEFT_ALIGNMENT); panel.add(scroll);
    JLabel status=label("Recherche sur le réseau local…",12,ImperialStyle.MUTED); panel.add(Box.createVerticalStrut(14)); panel.add(status);
    AtomicBoolean searching=new AtomicBoolean();
    Runnable search=()->{
      // compareAndSet lets only one scan run at a time. A timer tick or Refresh click during a
      // scan is ignored.
      if(!searching.compareAndSet(false,true)) return;
      Thread.ofVirtual().start(()->{ DiscoveryClient.Result result=DiscoveryClient.scan(app.root);
        // The flag is cleared before the shade check, so a later visit can scan again even when
        // this result is dropped.
        SwingUtilities.invokeLater(()->{ searching.set(false); if(shade!=attempt) return;
          // Keep the previously selected server selected after the refresh.
          String selected=list.getSelectedValue()==null?null:list.getSelectedValue().address(); model.clear();
          for(LauncherSettings.Server server:result.servers()) model.addElement(server);
          // The previous selection is found again by address, and the last match wins. Without a
          // match the first row is chosen, and an empty result leaves nothing selected.
          int select=0; for(int index=0;index<model.size();index++) if(model.get(index).address().equals(selected)) select=index; if(!model.isEmpty()) list.setSelectedIndex(select); status.setText("<html>"+escape(result.summary())+"</html>"); }); });
    };
    // Picking a server matches it against the saved list by address. A known address is just
    // selected; an unknown one is appended as long as there are fewer than 100.
    footer("Choisir ce serveur",()->{
      LauncherSettings.Server chosen=list.getSelectedValue(); if(chosen==null){ notice("Choisis un serveur détecté ou ouvre tes favoris."); return; }
      var saved=new ArrayList<>(app.settings.servers); int previous=app.settings.selected;
      try { int index=-1; for(int i=0;i<app.settings.servers.size();i++) if(app.settings.servers.get(i).address().equals(chosen.address())) index=i;
        if(index<0) { if(app.settings.servers.size()>=100) throw new IllegalArgumentException("Limite de favoris atteinte."); app.settings.servers.add(chosen); index=app.settings.servers.size()-1; }
        // Saved straight to the settings without going through draft. On failure the saved list
        // and index are restored.
        app.settings.selected=index; app.settings.save(); close(); app.refresh(); }
      catch(Exception exception) { app.settings.servers.clear(); app.settings.servers.addAll(saved); app.settings.selected=previous; error(exception); }
    });
    // Favourites opens the list page with a fresh draft. Refresh reuses the same guarded search
    // runnable as the timer.
    MenuButton favorites=button("Mes favoris",false,this::servers), refresh=button("Actualiser",false,search); JPanel extra=clear(new FlowLayout(FlowLayout.LEFT,8,0));
    extra.add(favorites); extra.add(refresh); shade.footer.add(extra, BorderLayout.WEST);
    // The timer only triggers search; it is stopped by page or close, not by this method.
    pageTimer=new Timer(10_000,event->search.run()); pageTimer.start(); search.run();
  }

  /**
   * News page. The body is switched to BorderLayout so the scroll pane fills the card, and entries
   * appear top to bottom in the order they are added here.
   */
  void news() {
    JPanel panel = page("LE JOURNAL DE VALVATRA","Les nouveautés du royaume","25 septembre 2026 · Interface impériale et signalisation",680);
    JPanel news = vertical(); JScrollPane scroll = new JScrollPane(news); scroll.setName("newsScroll"); scroll.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_NEVER); scroll.getVerticalScrollBar().setPreferredSize(new Dimension(12,0)); scroll.getVerticalScrollBar().setUI(new BasicScrollBarUI(){ protected Dimension getMinimumThumbSize(){ return new Dimension(8,28); } protected void configureScrollBarColors(){ thumbColor=GOLD; trackColor=BG; } protected JButton createDecreaseButton(int o){return zero();} protected JButton createIncreaseButton(int o){return zero();} JButton zero(){JButton b=new JButton();b.setPreferredSize(new Dimension(0,0));return b;} }); scroll.setBorder(null); scroll.setOpaque(false); scroll.getViewport().setOpaque(false); scroll.getVerticalScrollBar().setUnitIncrement(22); panel.setLayout(new BorderLayout()); panel.add(scroll,BorderLayout.CENTER);
    newsEntry(news, "25 SEPTEMBRE · LE RETOUR", "Quinze ans plus tard… ValvaTra revient", "Un royaume à retrouver et un nouveau chapitre à écrire ensemble. Découvrez la bande-annonce depuis l’accueil du launcher.");
    // The trailer button sits directly between two entries in the scrolling column.
    news.add(button("Voir la bande-annonce ↗", false, app::trailer)); news.add(Box.createVerticalStrut(16));
    newsEntry(news, "25 SEPTEMBRE · IVOIRE ROYAL", "Un royaume plus clair, des repères plus simples", "Le jeu, le launcher et le site partagent le même thème ivoire et doré. Les menus du jeu restent compacts avec des animations discrètes. Dans le launcher, les menus s’ouvrent immédiatement. Le launcher propose trois rubriques : Accueil, Le royaume et Actualités. Retrouvez les graphismes, les serveurs et la réparation dans Réglages ; le compte et le personnage sont en haut à droite. Les animations du jeu peuvent être désactivées dans les préférences d’interface.");
    newsEntry(news, "25 SEPTEMBRE · INTERFACE IMPÉRIALE", "Le royaume, à portée de main", "Le nouveau blason, le titre doré et une écriture soignée unissent le jeu, le launcher et le site. Le bandeau discret affiche maintenant l’heure réelle de votre ordinateur. Appuyez sur K pour accéder au profil, aux quêtes, aux voyages et au guidage vers la banque. Dans Préférences, choisissez les éléments à afficher. Le profil montre votre grade et votre argent en banque ; le suivi montre les outils du guide ou une mission de récolte active.");
    newsEntry(news, "NOUVEAU · PANNEAUX DIRECTIONNELS", "Indiquez le chemin à vos visiteurs", "Fabriquez un panneau avec une pancarte en épicéa, une teinture blanche et une poche d’encre luisante. Inscrivez jusqu’à quatre destinations avec leurs flèches : le texte blanc reste lumineux. Posez-le au sol ou sur un mur dans une zone autorisée. Clic droit pour modifier ou récupérer le panneau avec son texte. Retrouvez les instructions dans Mon personnage → Panneaux directionnels.");
    newsEntry(news, "25 SEPTEMBRE · SURVIE LIBRE", "Un autre départ, vos propres aventures", "Le grand portail de la capitale retrouve l’effet violet du Nether et ouvre un monde Survie permanent, avec son Nether et son End. Inventaire, équipement, coffre de l’Ender et expérience sont séparés du royaume. Les 20 blocs autour de l’arrivée sont protégés. Pour rentrer : la borne d’arrivée, Voyages → Survie libre ou /valvatra survie retour.");
    newsEntry(news, "DONJON · LA CRYPTE DU ROI DÉCHU", "Rassemblez jusqu’à quatre aventuriers", "Dès Voyageur, rejoignez le Gardien des cryptes dans la capitale. Trois étapes vous attendent : les tombeaux, le sceau et le roi. Chacun confirme qu’il est prêt. Un échec ramène le groupe avec son inventaire et son XP, sans récompense finale. Une victoire par jour rapporte 400 pièces, un sceau et une quête pour Noble.");
    newsEntry(news, "CAPITALE · ÉDITEUR", "Toute la capitale sous protection", "Le territoire englobe l’ensemble de la nouvelle carte. Les pupitres décoratifs peuvent être effacés depuis l’Atelier du Fondateur ; les modifications gardent leur sauvegarde et leur annulation.");
    newsEntry(news, "RESSOURCES · CUBES VIOLETS", "Votre point de récolte, votre retour", "Cliquez sur un cube violet : chaque cube mène toujours à sa propre zone. L’arrivée et ses 10 blocs de voisinage sont protégés. Cliquez sur le cube de retour pour rentrer. Le monde Ressources est renouvelé une fois par semaine. Comte et Duc débloquent leur cube pour 200 pièces de trésorerie ; le Fondateur place gratuitement.");
    newsEntry(news, "23 SEPTEMBRE · ATTELAGES DU ROYAUME", "Prenez la route du royaume", "Les voitures deviennent des attelages : charrette marchande (2 places), calèche de voyage (4), diligence impériale (6) et carrosse royal bleu et or (4), tiré par deux chevaux blancs. Propriétaires, coffres et réserves sont conservés. Les places comprennent le cocher.");
    // Adds an illustration from another resource, under its own component name.
    newsIllustration(news, "/art/news-carriages-20260923.png", "Illustration de concept · Les attelages du royaume", "steamCarsIllustration");
    newsEntry(news, "NOUVEAU · FABRICATION", "Votre attelage, fabriqué à l’établi", "Possédez du cuir pour découvrir les quatre recettes dans le livre Minecraft. Fabriquez votre véhicule, puis posez-le sur votre terrain dégagé avec un clic droit. En Créatif, cherchez « carrosse », « calèche », « diligence » ou « charrette » dans l’inventaire.");
    newsEntry(news, "CONDUITE · ENTRETIEN", "Roulez, rangez, repartez", "Clic droit avec du blé ou un bloc de foin, puis un seau d’eau pour préparer les chevaux. Pour récupérer votre attelage : arrêtez-le, videz le coffre, faites descendre les passagers, puis accroupissez-vous et frappez-le. Eau et fourrage sont conservés.");
    newsEntry(news, "CORRECTIF · CIRCULATION", "Plus à l’aise dans les rues", "Les collisions sont ajustées au gabarit et à l’orientation de chaque véhicule. Les piétons ne peuvent plus bloquer un attelage et ne subissent aucun dégât. Les murs restent solides : prévoyez de la place pour tourner.");
    newsEntry(news, "23 SEPTEMBRE · VIE DU ROYAUME", "Votre place dans le royaume", "Vagabond : livrez une hache et une pioche en bois au guide pour devenir Voyageur. Achetez une Maison pour devenir Citoyen. Citoyen ouvre le commerce et la vente. Noble : 50 quêtes terminées, quatre terrains. Bourgeois exige 800 000 pièces en banque pendant trois jours continus ; le titre reste ensuite acquis et permet trois terrains, ou quatre après les 50 quêtes.");
    newsEntry(news, "PRIVILÈGES · ESCORTE ET VOYAGES", "Des chevaliers à vos côtés", "Mon personnage → Mon escorte : activez un chevalier pour Bourgeois et Comte, deux pour Duc et Fondateur. Ils suivent et protègent contre les monstres du royaume et des Ressources. Les mairies sont gratuites pour Duc et Fondateur ; le Comte paie 100 pièces. Le combat des escortes en PvP reste à venir.");
    newsEntry(news, "GOUVERNEMENT · MENUS ET CHEVALIERS", "Du village à la capitale", "Une candidature de niveau 60 acceptée par la capitale donne la fonction de Comte. Avec 50 habitants actifs sur 30 jours, le village devient une ville et son dirigeant Duc. Mon village, Ma ville et Ma capitale ont leur décor et leurs services. Les chevaliers sont au nombre de 5, 15 et 70 ; le bannissement est local.");
    newsEntry(news, "TERRAINS · ACHAT ET TAXES", "Un logement à vous", "Les locations de test sont clôturées, sans détruire les constructions. Les nouvelles parcelles sont à acheter : Maison ou Commerce. Une taxe de 0 à 25 % du prix d’achat revient tous les sept jours à la trésorerie locale. Le taux est visible avant achat ; les impayés restent dus sans suppression du bien.");
    newsEntry(news, "CHANTIERS · CONTRATS RÉMUNÉRÉS", "Construire ensemble, partager la récompense", "Le responsable borne la zone, réserve un budget et invite les bâtisseurs par pseudo. Chacun signe sa part avant de construire. À la validation sur place, les parts sont payées même hors ligne et les droits prennent fin. Aucun matériau obligatoire. La capitale peut aussi organiser des routes hors de ses limites.");
    newsEntry(news, "MÉTIERS · VOTRE ACTIVITÉ", "Des menus à votre image", "Bûcheron, Mineur, Fermier, Forgeron ou Constructeur : un menu aux couleurs de votre activité réunit progression, ressources, boutique et commandes. Mon village, Ma ville et Ma capitale portent des ornements de plus en plus prestigieux. Un changement de métier est possible après 24 heures, en conservant la progression déjà gagnée. Les dirigeants gouvernent sans récompenses de métier.");
    newsEntry(news, "À DISCUTER · PVP", "Des Terres de Guerre plus dangereuses", "Le royaume garde ses espaces PvE et son monde PvP séparés. Une difficulté accrue et davantage de monstres sont envisagés après les essais des attelages. Aucun multiplicateur ×4 n’est appliqué par cette mise à jour.");
    newsEntry(news, "NOUVEAU · COMMERCE", "Votre boutique prend vie", "Dès le grade Citoyen, achetez une parcelle en choisissant Commerce. Dans Économie → Commerce, obtenez une plaque de vente et posez-la dans votre boutique. Le Fondateur peut créer son commerce sans terrain commercial préalable.");
    newsEntry(news, "VENTE · SIMPLE ET VISIBLE", "Posez, fixez le prix, vendez", "Cliquez sur votre plaque avec le produit en main, puis choisissez le prix du lot. L’objet flotte en 3D au-dessus de la plaque. Les clients cliquent pour confirmer leur achat. Main vide, retrouvez le prix, les invendus et le retrait de la plaque.");
    newsEntry(news, "BANQUE · BILLETS", "Des pièces à partager", "Au guichet, choisissez Argent physique pour retirer un billet. Donnez-le ou jetez-le à un autre joueur : son porteur peut l’encaisser en banque. La somme est retirée du compte lors de l’émission du billet.");
    newsEntry(news, "RESSOURCES · RETOUR FACILE", "Récoltez sans vous perdre", "À chaque arrivée dans le monde Ressources, une petite fenêtre explique le retour : Espace ValvaTra → Voyages → Retour du portail. Revenez près de votre portail de départ avec votre récolte. Ce monde est renouvelé une fois par semaine.");
    newsEntry(news, "REPÉRAGE · PORTAILS ET BANQUES", "Trouvez les services du royaume", "Dans Voyages, choisissez Trouver un portail Ressources ou Trouver une banque. Suivez une traînée lumineuse au sol, visible seulement par vous. Le parcours se recalcule dans les zones chargées, avec la direction et la distance en complément. Arrêter le guidage masque les indications.");
    newsEntry(news, "LAUNCHER · VOTRE ROYAUME À PORTÉE DE MAIN", "Un accueil plus utile", "Consultez les joueurs connectés et la qualité de connexion dans Le royaume. Retrouvez votre skin, votre grade et votre métier dans Mon personnage. Réparer le jeu vérifie les fichiers et récupère ceux qui manquent, sans effacer vos mondes ni vos captures.");
    newsEntry(news, "ATELIER · SÉLECTION RAPIDE", "Deux coins, puis le menu", "Après la sélection des deux coins avec le sceptre, l’Atelier du Fondateur s’ouvre automatiquement. Choisissez Vider la sélection puis confirmez la modification.");
    newsEntry(news, "23 SEPTEMBRE · PNJ CITOYEN", "Le chantier reprend sa place", "Une recherche de nourriture infructueuse est limitée avant de reprendre les matériaux. Le citoyen peut dégager de la pierre peu profonde, cuisiner ses provisions et reprendre sa maison après ses expéditions. Ses besoins et sa progression restent sauvegardés.");
    newsEntry(news, "21 SEPTEMBRE · AVANT-POSTE PVP", "Capturez, défendez, extrayez", "Un premier bastion peut être installé par le Fondateur. Capturez-le avec votre compagnie, récupérez ses éclats puis restez 60 secondes sur place pour les sécuriser. À la mort, le sac non extrait devient récupérable par les autres joueurs.");
    newsEntry(news, "21 SEPTEMBRE · COMPAGNIES PVP", "Rassemblez vos compagnons", "Créez votre compagnie, invitez vos amis et nommez vos Officiers depuis Terres de Guerre → Ma compagnie. Les compagnons sont protégés des dégâts alliés, même pendant une minute après un départ.");
    newsEntry(news, "21 SEPTEMBRE · CORRECTIF PVP", "Un refuge sur la terre ferme", "L’arrivée PvP recherche désormais un terrain sec. Le refuge protégé suit le nouveau portail, avec un retour vers la capitale. Les joueurs restés près de l’ancienne arrivée sont récupérés à la reconnexion.");
    newsEntry(news, "21 SEPTEMBRE · GRAPHISMES", "Les shaders à votre choix", "Dans Graphismes, cochez Activer les shaders pour profiter d’Iris et de Complementary Reimagined. Décochez pour jouer sans effets. Enregistrez avant de lancer le jeu ; les réglages restent aussi accessibles en partie.");
    newsEntry(news, "21 SEPTEMBRE · TERRES DE GUERRE", "Les portails impériaux sont ouverts", "Le Fondateur installe le portail dans la capitale. À l’arrivée : un refuge protégé de 128 blocs. Au-delà, le PvP est actif. Équipement et XP sont conservés à la mort ; le retour attend 30 secondes après un combat.");
    newsEntry(news, "DISPONIBLE · VOTRE PERSONNAGE", "Votre skin, votre identité", "Personnalisez votre apparence depuis Mon compte dans le launcher. Votre skin vous accompagne ensuite en jeu.");
    newsIllustration(news);
    newsEntry(news, "NOUVEAU · BIENVENUE CHEZ VOUS", "Un accueil à votre image", "Une page impériale vous accueille en jeu. Retrouvez votre personnage et ouvrez l’Espace ValvaTra en un clic.");
    newsEntry(news, "DISPONIBLE · EXPLORATION", "Les Ressources pour tous", "Tous les grades peuvent récolter dans le monde Ressources. Accès par les portails municipaux, retour au portail et renouvellement une fois par semaine.");
    newsEntry(news, "DISPONIBLE · VIE LOCALE", "Votre terrain, votre village", "Bornez les parcelles sur le terrain et retrouvez-les sur la carte. Une parcelle achetée retire sa pancarte. Les nouvelles parcelles peuvent être aplanies à la première borne.");
    newsEntry(news, "DISPONIBLE · PROGRESSION", "Métiers et Banque du Temps", "Exercez votre métier pour gagner de l’XP et des pièces. Vos minutes actives alimentent la Banque du Temps : les revenus se récupèrent au guichet.");
    newsEntry(news, "PROTOTYPE · HABITANTS", "Le PNJ citoyen prend vie", "Le bûcheron utilise le portail municipal pour récolter dans les Ressources, puis revient construire. Sa position, sa santé et ses réserves sont sauvegardées. Un portail et des ressources accessibles sont nécessaires.");
    newsEntry(news, "CORRECTIF · TERRITOIRES", "Des constructions mieux protégées", "Dans les limites des villes et villages, les explosions n’abîment plus les blocs, même depuis l’extérieur. Le feu ne se propage plus et les Endermen ne déplacent plus de blocs. Les dégâts déjà présents ne sont pas réparés automatiquement.");
    newsEntry(news, "EN PRÉPARATION", "Factions, quêtes et aventures", "Les contrats utilisant les éclats sécurisés, les autres avant-postes, les donjons, les boss et le recrutement de troupes restent en préparation.");
    // The feedback line is reused as a muted scrolling hint; the first notice on this page would
    // replace it.
    footer("Retour à l'aventure", this::close); feedback.setForeground(ImperialStyle.MUTED); feedback.setText("Fais défiler pour découvrir toutes les nouveautés.");
  }

  /**
   * Adds the default illustration under the "newsIllustration" component name.
   */
  void newsIllustration(JPanel news) {
    newsIllustration(news, "/art/news-village-20260921.png", "Illustration d’ambiance · L’univers ValvaTra", "newsIllustration");
  }

  /**
   * Adds a scaled image with a caption. A missing resource, a read error or an unreadable image
   * adds nothing, including the caption.
   */
  void newsIllustration(JPanel news, String resource, String captionText, String componentName) {
    BufferedImage image;
    try (InputStream stream = LauncherMenus.class.getResourceAsStream(resource)) { if(stream == null) return; image = ImageIO.read(stream); }
    catch(IOException ignored) { return; }
    if(image == null) return;
    JPanel art = new JPanel() {
      protected void paintComponent(Graphics graphics) {
        Graphics2D g = (Graphics2D) graphics.create(); Launcher.quality(g);
        // Fits the whole image while keeping its aspect ratio: a 1300x460 image in a 700x230 panel
        // uses min(0.538, 0.5) = 0.5 and is drawn 650x230, 25 pixels from the left.
        double scale = Math.min((double) getWidth()/image.getWidth(), (double) getHeight()/image.getHeight());
        int width = (int) Math.ceil(image.getWidth()*scale), height = (int) Math.ceil(image.getHeight()*scale);
        g.drawImage(image,(getWidth()-width)/2,(getHeight()-height)/2,width,height,null);
        g.setColor(EDGE); g.drawRect(0,0,getWidth()-1,getHeight()-1); g.dispose();
      }
    };
    art.setName(componentName); art.setAlignmentX(Component.LEFT_ALIGNMENT);
    // Height is fixed at 230 while the width follows the column.
    art.setPreferredSize(new Dimension(650,230)); art.setMaximumSize(new Dimension(Integer.MAX_VALUE,230)); art.setMinimumSize(new Dimension(100,230));
    news.add(art); news.add(Box.createVerticalStrut(5)); news.add(label(captionText,11,ImperialStyle.MUTED));
    news.add(Box.createVerticalStrut(16));
  }

  /**
   * Adds one card with a date line, a title and a wrapped body. Its height is computed up front so
   * the vertical BoxLayout neither stretches nor squeezes it.
   */
  void newsEntry(JPanel news, String date, String title, String body) {
    JPanel entry = new Tile(); entry.setLayout(new BorderLayout(0,8)); entry.setBorder(new EmptyBorder(15,18,15,18));
    JPanel heading = vertical(); heading.add(label(date,11,GOLD)); heading.add(Box.createVerticalStrut(6)); heading.add(label(title,21,ImperialStyle.INK,true));
    entry.add(heading, BorderLayout.NORTH);
    // Giving the text area a fixed width lets it report its wrapped height.
    JTextArea text = paragraph(body); text.setFont(ImperialStyle.body(14)); text.setRows(3); text.setSize(600,Short.MAX_VALUE);
    // Heading plus wrapped text plus 46 pixels for padding and the gap, never below 150. The same
    // value is used for the minimum, preferred and maximum height.
    int preferred=Math.max(150,heading.getPreferredSize().height+text.getPreferredSize().height+46);
    entry.add(text, BorderLayout.CENTER); entry.setPreferredSize(new Dimension(650,preferred)); entry.setMaximumSize(new Dimension(Integer.MAX_VALUE,preferred)); entry.setMinimumSize(new Dimension(100,preferred)); news.add(entry); news.add(Box.createVerticalStrut(10));
  }

  /**
   * Adds an 80-pixel tile row whose name is drawn in the given status colour above a line of text.
   */
  void world(JPanel page, String name, String text, Color status) {
    JPanel row = new Tile(); row.setLayout(new BorderLayout(8,8)); row.setBorder(new EmptyBorder(15,18,15,18)); row.setMaximumSize(new Dimension(Integer.MAX_VALUE,80)); row.setPreferredSize(new Dimension(650,80)); row.add(label(name,13,status),BorderLayout.NORTH); row.add(label(text,13,ImperialStyle.INK),BorderLayout.CENTER); page.add(row);
  }

  /**
   * Transparent vertical column. Children are stacked top to bottom.
   */
  static JPanel vertical() { JPanel panel=clear(null); panel.setLayout(new BoxLayout(panel,BoxLayout.Y_AXIS)); return panel; }
  /**
   * Every helper sets left alignment because BoxLayout lines children up by alignmentX. Mixed
   * alignments would shift components sideways.
   */
  static JPanel clear(LayoutManager layout) { JPanel panel=new JPanel(layout); panel.setOpaque(false); panel.setAlignmentX(Component.LEFT_ALIGNMENT); return panel; }
  static JLabel label(String text, int size, Color color) { return label(text,size,color,false); }
  static JLabel label(String text, int size, Color color, boolean title) { JLabel label=new JLabel(text); label.setFont(title?ImperialStyle.title(size):ImperialStyle.body(size)); label.setForeground(color); label.setAlignmentX(Component.LEFT_ALIGNMENT); return label; }
  /**
   * Read-only wrapped text that looks like a label. It is not focusable, so Tab skips it.
   */
  static JTextArea paragraph(String text) { JTextArea area=new JTextArea(text); area.setOpaque(false); area.setForeground(ImperialStyle.MUTED); area.setFont(ImperialStyle.body(15)); area.setEditable(false); area.setLineWrap(true); area.setWrapStyleWord(true); area.setFocusable(false); return area; }
  /**
   * Ampersand is replaced first so the entities added next are not escaped twice: "a<b & c"
   * becomes "a&lt;b &amp; c".
   */
  static String escape(String text) { return text.replace("&","&amp;").replace("<","&lt;").replace(">","&gt;"); }

  /**
   * Text field that paints its own fill and a one-pixel frame, gold while focused, before the
   * normal text painting.
   */
  static JTextField field(String value) {
    JTextField field = new JTextField(value) {
      protected void paintComponent(Graphics graphics) { Graphics2D g=(Graphics2D)graphics.create(); Launcher.quality(g); g.setColor(new Color(0xF2EEE5)); g.fillRect(0,0,getWidth()-1,getHeight()-1); g.setColor(hasFocus()?GOLD:EDGE); g.drawRect(0,0,getWidth()-1,getHeight()-1); g.dispose(); super.paintComponent(graphics); }
    };
    // Non-opaque so the superclass does not paint a background over the custom fill. The focus
    // listener repaints so the frame colour changes as focus moves.
    field.setOpaque(false); field.setBorder(new EmptyBorder(10,14,10,14)); field.setForeground(ImperialStyle.INK); field.setCaretColor(ImperialStyle.INK); field.setSelectionColor(new Color(0xD8C9AB)); field.setSelectedTextColor(ImperialStyle.LIGHT); field.setFont(ImperialStyle.body(17)); field.setPreferredSize(new Dimension(500,48)); field.setMaximumSize(new Dimension(Integer.MAX_VALUE,48)); field.setAlignmentX(Component.LEFT_ALIGNMENT); field.addFocusListener(new FocusAdapter(){ public void focusGained(FocusEvent e){field.repaint();} public void focusLost(FocusEvent e){field.repaint();} }); return field;
  }

  /**
   * Adds a listener that runs action on each button action event.
   */
  static MenuButton button(String text, boolean primary, Runnable action) { MenuButton button=new MenuButton(text,primary); button.addActionListener(event->action.run()); return button; }

  /**
   * Button drawn entirely by ImperialStyle. Primary buttons use the accent style and light text.
   */
  static class MenuButton extends JButton {
    final boolean primary;
    MenuButton(String text, boolean primary) { super(text); this.primary=primary; setContentAreaFilled(false); setBorderPainted(false); setFocusPainted(false); setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR)); setFont(ImperialStyle.body(14)); setForeground(ImperialStyle.INK); }
    /**
     * Highlighted on hover or keyboard focus. Text is centred by its metrics: in a 44-pixel button
     * with a font height of 18 and an ascent of 14, the baseline falls at (44-18)/2+14 = 27.
     */
    protected void paintComponent(Graphics graphics) { Graphics2D g=(Graphics2D)graphics.create(); Launcher.quality(g); ImperialStyle.button(g,0,0,getWidth(),getHeight(),primary,getModel().isRollover()||hasFocus(),isEnabled()); g.setFont(getFont()); g.setColor(!isEnabled()?ImperialStyle.MUTED:primary?ImperialStyle.LIGHT:ImperialStyle.INK); FontMetrics metrics=g.getFontMetrics(); g.drawString(getText(),(getWidth()-metrics.stringWidth(getText()))/2,(getHeight()-metrics.getHeight())/2+metrics.getAscent()); g.dispose(); }
  }

  /**
   * Panel that draws the framed tile background and skips the default opaque fill.
   */
  static class Tile extends JPanel { Tile(){ setOpaque(false); setAlignmentX(Component.LEFT_ALIGNMENT); } protected void paintComponent(Graphics graphics){ Graphics2D g=(Graphics2D)graphics.create(); ImperialStyle.frame(g,0,0,getWidth(),getHeight()); g.dispose(); } }

  /**
   * Cell drawn for one server, with a crest, the fitted name and the address. When selected it
   * gets a darker fill, a gold frame and a gold dot.
   */
  static final class ServerRow extends JPanel {
    final LauncherSettings.Server server; final boolean selected;
    ServerRow(LauncherSettings.Server server,boolean selected){ this.server=server; this.selected=selected; setOpaque(false); }
    /**
     * The 66-pixel box starts 3 pixels down in the 76-pixel cell and stops 8 pixels short of the
     * right edge. Names and addresses are fitted to the width minus 120.
     */
    protected void paintComponent(Graphics graphics){ Graphics2D g=(Graphics2D)graphics.create(); Launcher.quality(g); g.setColor(selected?new Color(0xD8C9AB):TILE); g.fillRect(0,3,getWidth()-8,66); g.setColor(selected?GOLD:EDGE); g.drawRect(0,3,getWidth()-8,66); ImperialStyle.crest(g,32,9,2); Launcher.text(g,Launcher.Surface.fit(g,server.name(),17,getWidth()-120,true),17,ImperialStyle.INK,64,29,true); Launcher.text(g,Launcher.Surface.fit(g,server.address(),12,getWidth()-120,false),12,ImperialStyle.MUTED,64,51,false); if(selected){ g.setColor(GOLD); g.fillOval(getWidth()-36,28,8,8); } g.dispose(); }
  }

  /**
   * Full-surface overlay holding the card. As a focus cycle root it keeps Tab traversal inside the
   * page. A press outside the card closes the overlay.
   */
  final class Shade extends JPanel {
    final JPanel card; JPanel footer; final int height;
    Shade(int height) { this.height=height; setOpaque(false); setFocusCycleRoot(true); setLayout(null); card=new Tile(); card.setBackground(BG); card.setLayout(new BorderLayout(0,8)); card.setBorder(new EmptyBorder(30,32,25,32)); add(card); addMouseListener(new MouseAdapter(){ public void mousePressed(MouseEvent event){ if(!card.getBounds().contains(event.getPoint())) close(); } }); }
    /**
     * Centres the card: on a 1000x600 surface a page of height 680 gets width min(780, 952) = 780
     * and height min(680, 560) = 560, at x 110 and y 20.
     */
    public void doLayout() { int width=Math.min(780,getWidth()-48), cardHeight=Math.min(height,getHeight()-40); card.setBounds((getWidth()-width)/2,(getHeight()-cardHeight)/2,width,cardHeight); layoutAll(card); }
    /**
     * A faint wash over the surface, then five rounded rectangles grown by 20, 16, 12, 8 and 4
     * pixels at alpha 12. They overlap most near the card, giving a soft shadow.
     */
    protected void paintComponent(Graphics graphics){ Graphics2D g=(Graphics2D)graphics.create(); g.setColor(new Color(35,41,48,35)); g.fillRect(0,0,getWidth(),getHeight()); Launcher.quality(g); Rectangle box=card.getBounds(); for(int grow=20; grow>0; grow-=4){ g.setColor(new Color(0,0,0,12)); g.fillRoundRect(box.x-grow,box.y-grow,box.width+2*grow,box.height+2*grow,24,24); } g.dispose(); }
  }

  /**
   * Lays out parents before children, so each child already has its final bounds when its own
   * layout runs.
   */
  static void layoutAll(Container container) { container.doLayout(); for(Component child : container.getComponents()) if(child instanceof Container nested) layoutAll(nested); }

  /**
   * Opens a separate window with the message and a close button. It needs no Launcher instance, so
   * it can report a failure without the main window.
   */
  static void fatal(String message) {
    JFrame frame=new JFrame("ValvaTra"); JPanel panel=new Tile(); panel.setLayout(new BorderLayout(10,20)); panel.setBorder(new EmptyBorder(32,32,32,32)); panel.add(label("ValvaTra",32,ImperialStyle.INK,true),BorderLayout.NORTH); panel.add(paragraph(message),BorderLayout.CENTER); panel.add(button("Fermer",true,frame::dispose),BorderLayout.SOUTH); frame.setContentPane(panel); frame.setSize(620,310); frame.setLocationRelativeTo(null); frame.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE); frame.setVisible(true);
  }
}
