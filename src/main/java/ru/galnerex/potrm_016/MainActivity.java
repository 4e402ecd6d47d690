/*
 * Runs a reader for a fixed set of bundled HTML sections with a navigation drawer, text search and
 * bookmarks. The static nowDocument holds what is on screen, and the static documents stack holds
 * earlier screens. onResume rebuilds the display settings and the drawer, then re-renders
 * nowDocument according to its type. onBackPressed pops the stack and re-renders with the same
 * per-type mapping. onPause stores the scroll offset and saves the document through
 * LastOpenedManager. A ViewFlipper holds the result, document and bookmark screens, and setDisplay
 * switches between them using the DISPLAY_ constants as child indices.
 */
package ru.galnerex.potrm_016;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import com.google.android.material.navigation.NavigationView;
import androidx.core.content.ContextCompat;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import java.util.ArrayList;
import java.util.Stack;

public class MainActivity extends AppCompatActivity implements View.OnClickListener,
        SearchTask.OnResultSearchTaskListener, NavigationView.OnNavigationItemSelectedListener {

    /**
     * setDisplay passes these values straight to ViewFlipper.setDisplayedChild, so 0, 1 and 2 must
     * match the order of the flipper's children. DISPLAY_NOT only serves as the starting value of
     * nowDisplay.
     */
    static final int DISPLAY_NOT = -1;
    static final int DISPLAY_RESULT = 0;
    static final int DISPLAY_DOCUMENT = 1;
    static final int DISPLAY_BOOKMARKS = 2;
    /**
     * Left padding in pixels for each nesting level below the top. A level 1 item gets (1-1)*30 =
     * 0 and a level 2 item gets 30.
     */
    static final int PADDING_ONE_LEVEL_MENU_ITEM = 30;

    /**
     * Static, so it outlives an activity instance within the same process. onResume treats null as
     * a fresh start and builds the stack at the same point.
     */
    public static Document nowDocument;
    /**
     * History of earlier screens. saveActionInStack pushes onto it, and onBackPressed pops one
     * entry per Back press until it is empty.
     */
    public static Stack<Document> documents;
    public BookmarkManager bookmarkManager;
    public LastOpenedManager lastOpenedManager;
    public ArrayList<NavigationMenuItem> navigationMenuItems;
    /**
     * Compared in setDisplay to choose the slide direction. The bookmark action only acts when
     * this equals DISPLAY_DOCUMENT.
     */
    private int nowDisplay = DISPLAY_NOT;
    private int prevDisplay = DISPLAY_NOT;
    /**
     * Rebuilt on every onResume. The drawer rows and bookmark rows read their text size and color
     * from it, so it must be set before either is built.
     */
    public Settings settings;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        DrawerLayout drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle drawerToggle = new ActionBarDrawerToggle(this,drawerLayout,toolbar,R.string.drawer_open,R.string.drawer_close){

            @Override
            public void onDrawerClosed(View drawerView) {
                super.onDrawerClosed(drawerView);
            }

            @Override
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
            }
        };
        // Registering the toggle lets it follow drawer slides. syncState then makes the toolbar
        // icon match the drawer's current open or closed state.
        drawerLayout.setDrawerListener(drawerToggle);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        drawerToggle.syncState();

        // Both managers are created here rather than in onResume because onResume reads
        // lastOpenedManager on every call.
        lastOpenedManager = new LastOpenedManager(getApplicationContext());
        bookmarkManager = new BookmarkManager(getApplicationContext());

        // setStatusBarColor exists from API 21. The color only shows when
        // FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS is set and translucent status is cleared.
        if (Build.VERSION.SDK_INT >= 21) {
            Window window = getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(ContextCompat.getColor(this, R.color.colorPrimaryDark));
        }


    }

    @Override
    protected void onPause() {
        // Only types that display document content record a scroll offset. The bookmark list and
        // search results keep whatever indexOf they already had.
        if (nowDocument.type == Document.TYPE_BOOKMARK ||
                nowDocument.type == Document.TYPE_FINDED ||
                nowDocument.type == Document.TYPE_OPENED ){
            // indexOf is reused as the vertical scroll offset in pixels of the document_content
            // view, and the open calls receive it back as their last argument.
            nowDocument.indexOf = findViewById(R.id.document_content).getScrollY();
        }
        // The whole Document is persisted so the next fresh start can reopen it through
        // getLastOpened.
        lastOpenedManager.saveLastOpened(nowDocument);
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();

        //read settings
        SharedPreferences preferences =
                PreferenceManager.getDefaultSharedPreferences(getApplicationContext());

        // Sizes are stored as strings and converted with Integer.parseInt, so the stored value
        // must be a decimal integer such as "16", otherwise parseInt throws NumberFormatException.
        String text_size = preferences.getString(AppPreferenceActivity.PREFERENCE_TEXT_SIZE,"16");
        String navigation_size = preferences.getString(
                AppPreferenceActivity.PREFERENCE_NAVIGATION_SIZE,"18");
        // Colors are ARGB ints. The defaults give opaque black text on an opaque white background.
        int text_color = preferences.getInt(
                AppPreferenceActivity.PREFERENCE_TEXT_COLOR,0xFF000000);

        int background_color = preferences.getInt(
                AppPreferenceActivity.PREFERENCE_BACKGROUND_COLOR,0xFFFFFFFF);

        settings = new Settings();
        settings.textSize = Integer.parseInt(text_size);
        settings.navigatorSize = Integer.parseInt(navigation_size);
        settings.textColor = text_color;
        settings.backgroundColor = background_color;

        RelativeLayout layout = (RelativeLayout)findViewById(R.id.main_background);
        layout.setBackgroundColor(settings.backgroundColor);





        // Null means this is the first resume in the process. History starts empty, and the last
        // saved document, if there is one, is opened at its saved scroll offset.
        if (nowDocument == null) {
            nowDocument = new Document();
            documents = new Stack<Document>();
            Document document = lastOpenedManager.getLastOpened();
            if ( document != null ) {
                // The false flag matches the other restoring calls, while user-driven opens from
                // the drawer pass true.
                Utils.openDocument(this, document.fileName, false, document.indexOf);
            }


        }

        // Each document type maps to the call that recreates its screen. onBackPressed repeats
        // this mapping for every type except TYPE_NOT.
        if (nowDocument.type == Document.TYPE_FINDED) {
            Utils.openFindedDocument(this,
                    nowDocument.fileName,
                    nowDocument.matchPosTextStart,
                    nowDocument.matchPosTextEnd,
                    false,
                    nowDocument.indexOf);
        }
        else if (nowDocument.type == Document.TYPE_OPENED) {
            Utils.openDocument(this, nowDocument.fileName,false,nowDocument.indexOf);
        }
        else if (nowDocument.type == Document.TYPE_NOT) {
            // With nothing to restore, the first section n0.html opens at the top, which is the
            // same file as the first drawer entry.
            Utils.openDocument(this,"n0.html",false,0);
        }
        else if (nowDocument.type == Document.TYPE_BOOKMARK) {
            Utils.openBookmark(this,nowDocument,false,nowDocument.indexOf);
        }
        else if (nowDocument.type == Document.TYPE_BOOKMARK_MENU) {
            setDisplay(DISPLAY_BOOKMARKS);
            showBookmark(false);
        }
        else if (nowDocument.type == Document.TYPE_RESULTS) {
            // Search results are not stored; they are recomputed from searchText. The progress bar
            // stays visible until onResultSearch hides it.
            findViewById(R.id.progress_bar).setVisibility(View.VISIBLE);
            SearchTask searchTask = new SearchTask(this,this);
            searchTask.execute(nowDocument.searchText);
        }
        NavigationView navigationView = (NavigationView) findViewById(R.id.navigation_view);
        Menu menu = navigationView.getMenu();
        // Drawer items are all added to group 0, so removing the group first stops each resume
        // from appending a second full set. Rebuilding also applies a changed navigatorSize.
        menu.removeGroup(0);
        navigationMenuCreateData();
        navigationMenuCreateGui(menu);
        navigationView.setNavigationItemSelectedListener(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

    }

    /**
     * Rebuilt in full on each resume. List position becomes the menu item id. Level 1 items are
     * top-level, and level 2 items sit under the nearest preceding item with an empty href.
     */
    public void navigationMenuCreateData() {
        navigationMenuItems = new ArrayList<>();
        navigationMenuItems.add(new NavigationMenuItem("Приказ","n0.html",1));
        navigationMenuItems.add(new NavigationMenuItem("(1) I.  Область применения Правил по ОТ при эксплуатации ЭУ","n1.html",1));
        navigationMenuItems.add(new NavigationMenuItem("(2) II.  Требования к работникам, допускаемым к выполнению работ в ЭУ","n2.html",1));
        navigationMenuItems.add(new NavigationMenuItem("(3) III.  ОТ при оперативном обслуживании и осмотрах ЭУ","n3.html",1));
        navigationMenuItems.add(new NavigationMenuItem("(4) IV.  ОТ при производстве работ в действующих ЭУ","n4.html",1));
        navigationMenuItems.add(new NavigationMenuItem("(5) V.  Организационные мероприятия по обеспечению безопасного проведения работ в  ЭУ","n5.html",1));
        navigationMenuItems.add(new NavigationMenuItem("(6) VI.  Организация работ в ЭУ с оформлением наряда-допуска","n6.html",1));
        navigationMenuItems.add(new NavigationMenuItem("(7) VII.  Организация работ в ЭУ по распоряжению","n7.html",1));
        navigationMenuItems.add(new NavigationMenuItem("(8) VIII.  ОТ при организации работ в ЭУ, выполняемых по перечню  работ в порядке текущей эксплуатации","n8.html",1));
        navigationMenuItems.add(new NavigationMenuItem("(9) IX.  ОТ при выдаче разрешений на подготовку рабочего места и допуск к  работе в ЭУ","n9.html",1));
        navigationMenuItems.add(new NavigationMenuItem("(10) X.  ОТ при подготовке рабочего места и первичном допуске бригады к работе  в ЭУ по наряду-допуску и распоряжению","n10.html",1));
        navigationMenuItems.add(new NavigationMenuItem("(11) XI.  Надзор за бригадой","n11.html",1));
        navigationMenuItems.add(new NavigationMenuItem("(12) XII.  Перевод на другое рабочее место","n12.html",1));
        navigationMenuItems.add(new NavigationMenuItem("(13) XIII.  Оформление перерывов в работе и повторных допусков к работе в ЭУ","n13.html",1));
        navigationMenuItems.add(new NavigationMenuItem("(14) XIV.  Сдача-приемка рабочего места, закрытие наряда-допуска, распоряжения после  окончания работы в ЭУ","n14.html",1));
        navigationMenuItems.add(new NavigationMenuItem("(15) XV.  ОТ при включении электроустановок после полного окончания работ","n15.html",1));
        navigationMenuItems.add(new NavigationMenuItem("(16) XVI.  ОТ при выполнении технических мероприятий, обеспечивающих  безопасность работ со снятием напряжения","n16.html",1));
        navigationMenuItems.add(new NavigationMenuItem("(17) XVII.  ОТ при выполнении отключений в ЭУ","n17.html",1));
        navigationMenuItems.add(new NavigationMenuItem("(18) XVIII.  Вывешивание запрещающих плакатов","n18.html",1));
        navigationMenuItems.add(new NavigationMenuItem("(19) XIX.  ОТ при проверке отсутствия напряжения","n19.html",1));
        navigationMenuItems.add(new NavigationMenuItem("(20) XX.  ОТ при установке заземлений","n20.html",1));
        navigationMenuItems.add(new NavigationMenuItem("(21) XXI.  ОТ при установке заземлений в РУ","n21.html",1));
        navigationMenuItems.add(new NavigationMenuItem("(22) XXII.  ОТ при установке заземлений на ВЛ","n22.html",1));
        navigationMenuItems.add(new NavigationMenuItem("(23) XXIII.  Ограждение рабочего места, вывешивание плакатов безопасности","n23.html",1));
        navigationMenuItems.add(new NavigationMenuItem("(24) XXIV.  ОТ при работах в зоне влияния электрического и магнитного полей","n24.html",1));
        navigationMenuItems.add(new NavigationMenuItem("(25) XXV.  ОТ при выполнении работ на генераторах и синхронных компенсаторах","n25.html",1));
        navigationMenuItems.add(new NavigationMenuItem("(26) XXVI.  ОТ при выполнении работ в электролизных установках","n26.html",1));
        navigationMenuItems.add(new NavigationMenuItem("(27) XXVII.  ОТ при выполнении работ на электродвигателях","n27.html",1));
        navigationMenuItems.add(new NavigationMenuItem("(28) XXVIII.  ОТ при выполнении работ на коммутационных аппаратах","n28.html",1));
        navigationMenuItems.add(new NavigationMenuItem("(29) XXIX.  ОТ при выполнении работ в КРУ","n29.html",1));
        navigationMenuItems.add(new NavigationMenuItem("(30) XXX.  ОТ при выполнении работ на мачтовых (столбовых) трансформаторных  подстанциях и КТП","n30.html",1));
        navigationMenuItems.add(new NavigationMenuItem("(31) XXXI.  ОТ при выполнении работ на силовых трансформаторах, масляных  шунтирующих и дугогасящих реакторах","n31.html",1));
        navigationMenuItems.add(new NavigationMenuItem("(32) XXXII.  ОТ при выполнении работ на измерительных трансформаторах тока","n32.html",1));
        navigationMenuItems.add(new NavigationMenuItem("(33) XXXIII.  ОТ при выполнении работ на электрических котлах","n33.html",1));
        navigationMenuItems.add(new NavigationMenuItem("(34) XXXIV.  ОТ при работах на электрофильтрах","n34.html",1));
        navigationMenuItems.add(new NavigationMenuItem("(35) XXXV.  ОТ при выполнении работ с аккумуляторными батареями","n35.html",1));
        navigationMenuItems.add(new NavigationMenuItem("(36) XXXVI.  ОТ при выполнении работ на конденсаторных установках","n36.html",1));
        navigationMenuItems.add(new NavigationMenuItem("(37) XXXVII.  ОТ при выполнении работ на кабельных линиях","n37.html",1));
        navigationMenuItems.add(new NavigationMenuItem("(38) XXXVIII.  ОТ при выполнении работ на воздушных ЛЭП","n38.html",1));
        navigationMenuItems.add(new NavigationMenuItem("(39) XXXIX.  ОТ при проведении испытаний и измерений. Испытания электрооборудования с подачей повышенного напряжения от постороннего  источника","n39.html",1));
        navigationMenuItems.add(new NavigationMenuItem("(40) XL.  ОТ при обмыве и чистке изоляторов под напряжением","n40.html",1));
        navigationMenuItems.add(new NavigationMenuItem("(41) XLI.  ОТ при выполнении работ со средствами связи, диспетчерского и  технологического управления","n41.html",1));
        navigationMenuItems.add(new NavigationMenuItem("(42) XLII.  ОТ при выполнении работ в устройствах РЗА, со средствами измерений и приборами учета электроэнергии,  вторичными цепями","n42.html",1));
        navigationMenuItems.add(new NavigationMenuItem("(43) XLIII.  ОТ при выполнении работ в электрической части устройств тепловой  автоматики, теплотехнических измерений и защит","n43.html",1));
        navigationMenuItems.add(new NavigationMenuItem("(44) XLIV.  ОТ при работе с переносным электроинструментом и светильниками,  ручными электрическими машинами, разделительными трансформаторами","n44.html",1));
        navigationMenuItems.add(new NavigationMenuItem("(45) XLV.  ОТ при выполнении работ в ЭУ с применением  автомобилей, ГПМ, лестниц","n45.html",1));
        navigationMenuItems.add(new NavigationMenuItem("(46) XLVI.  ОТ при организации работ командированного персонала","n46.html",1));
        navigationMenuItems.add(new NavigationMenuItem("(47) XLVII.  ОТ при допуске персонала строительно-монтажных организаций к работам  в действующих ЭУ и в охранной зоне ЛЭП","n47.html",1));
        // An empty href marks a group header. Tapping it expands or collapses the level 2 entries
        // that follow instead of opening a file.
        navigationMenuItems.add(new NavigationMenuItem("ПРИЛОЖЕНИЯ","",1));
        // Level 2 entries start hidden in navigationMenuCreateGui and only appear when their
        // header is tapped.
        navigationMenuItems.add(new NavigationMenuItem("Приложение N 1. Группы по электробезопасности  электротехнического (электротехнологического) персонала и условия их присвоения","n48.html",2));
        navigationMenuItems.add(new NavigationMenuItem("Приложение N 2. Форма удостоверения о проверке знаний правил работы в ЭУ","n49.html",2));
        navigationMenuItems.add(new NavigationMenuItem("Приложение N 3. Форма удостоверения о проверке знаний правил работниками, контролирующими ЭУ","n50.html",2));
        navigationMenuItems.add(new NavigationMenuItem("Приложение N 4. Протокол N___ проверки знаний правил работы в ЭУ","n51.html",2));
        navigationMenuItems.add(new NavigationMenuItem("Приложение N 5. Форма журнала учета проверки знаний правил работы в ЭУ для организаций  электроэнергетики","n52.html",2));
        navigationMenuItems.add(new NavigationMenuItem("Приложение N 6. Форма журнала учета проверки знаний правил работы в ЭУ","n53.html",2));
        navigationMenuItems.add(new NavigationMenuItem("Приложение N 7. Форма наряда-допуска для работы в ЭУ и указания по его заполнению","n54.html",2));
        navigationMenuItems.add(new NavigationMenuItem("Приложение N 8. Форма журнала учета работ по нарядам-допускам и распоряжениям для работы в ЭУ","n55.html",2));


    }

    private void setMenuItemMultiLine(MenuItem menuItem,String text,int padding) {
        // The row is an inflated custom layout used as the item's action view, so a long title can
        // span several lines at the configured navigator text size.
        RelativeLayout relativeLayout = (RelativeLayout)View.inflate(this,R.layout.custom_menu_item,null);
        ((TextView)relativeLayout.findViewById(R.id.menu_text)).setTextSize(settings.navigatorSize);
        ((TextView)relativeLayout.findViewById(R.id.menu_text)).setText(text);
        relativeLayout.setPadding(padding,0,0,0);
        // The item's own title is null, so this action view is the only visible text of the entry.
        menuItem.setActionView(relativeLayout);
    }

    public void navigationMenuCreateGui(Menu menu) {

        // The item id is set to the list index i, and onNavigationItemSelected relies on that to
        // map a tap back to navigationMenuItems. For example, the header "ПРИЛОЖЕНИЯ" gets id 48
        // and its eight children get ids 49 to 56.
        for (int i = 0; i < navigationMenuItems.size(); i++) {
            MenuItem menuItem = menu.add(0, i, 0, null);
            if (navigationMenuItems.get(i).level > 1) {
                menuItem.setVisible(false);
            }
            // Example: a level 2 appendix gets (2-1)*30 = 30 pixels of left padding; a level 1
            // section gets 0.
            setMenuItemMultiLine(menuItem,navigationMenuItems.get(i).name,(navigationMenuItems.get(i).level - 1)*PADDING_ONE_LEVEL_MENU_ITEM);
        }
    }

    public void saveActionInStack(boolean action) {
        // true pushes a Document built from the current one, not the current object itself. false
        // leaves history untouched and is used when a screen is being restored rather than
        // navigated to.
        if (action) {
            documents.push(new Document(nowDocument));
        }
    }


    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        int id = item.getItemId();
        NavigationView navigationView = (NavigationView) findViewById(R.id.navigation_view);
        Menu menu = navigationView.getMenu();
        // Scans for the list index equal to the tapped id and stops after handling it.
        for (int i = 0; i < navigationMenuItems.size(); i++) {

            if (id == i) {
                NavigationMenuItem navigationMenuItem = navigationMenuItems.get(id);
                if (navigationMenuItem.href.equals("")) {
                    // group item: toggle visibility of its child items
                    boolean open = menu.findItem(i + 1).isVisible();
                    // Example for the header at 48: when closed, each k from 49 to 56 has level 2
                    // = 1+1 and is shown, and the loop ends at the list's end. When open, entries
                    // with a level above 1 are hidden until one with level 1 or lower stops the
                    // loop.
                    for (int k = i + 1; k < navigationMenuItems.size(); k++) {
                        if (!open) {
                            if (navigationMenuItems.get(k).level == navigationMenuItem.level + 1) {
                                menu.findItem(k).setVisible(true);
                            } else if (navigationMenuItems.get(k).level == navigationMenuItem.level) {
                                break;
                            }
                        } else {
                            if (navigationMenuItems.get(k).level > navigationMenuItem.level) {
                                menu.findItem(k).setVisible(false);
                            } else {
                                break;
                            }
                        }
                    }
                } else {
                    // The current scroll offset is written before openDocument is called with
                    // true, so the current document holds its reading position when the new one
                    // opens.
                    nowDocument.indexOf = findViewById(R.id.document_content).getScrollY();
                    Utils.openDocument(MainActivity.this, navigationMenuItem.href,true,0);
                    DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
                    // Only a file entry closes the drawer; toggling a group leaves it open so the
                    // newly shown children can be tapped.
                    drawer.closeDrawer(GravityCompat.START);

                }

                break;
            }
        }
        // Every tap counts as handled, including ids that match no entry.
        return true;
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.action_settings) {
            Intent intent = new Intent(MainActivity.this,AppPreferenceActivity.class);
            startActivity(intent);
        }
        else if (id == R.id.action_search) {
            // The keyboard is forced open because the dialog's text field needs input straight
            // away.
            Dialogs.showDialog(this, Dialogs.ID_SEARCH);
            InputMethodManager imm = (InputMethodManager)getSystemService(
                    Context.INPUT_METHOD_SERVICE);
            imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
        }
        else if (id == R.id.action_bookmark) {
            // The bookmark dialog only opens on the document screen. On any other screen the
            // action does nothing and falls through to super.
            if (nowDisplay == DISPLAY_DOCUMENT ) {
                Dialogs.showDialog(this, Dialogs.ID_BOOKMARK);
                InputMethodManager imm = (InputMethodManager)getSystemService(
                        Context.INPUT_METHOD_SERVICE);
                imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
            }
        }
        else if (id == R.id.action_bookmark_read) {
            // true records the current screen in history, so Back leaves the bookmark list and
            // returns to it.
            setDisplay(DISPLAY_BOOKMARKS);
            showBookmark(true);
        } else if (id == R.id.otziv) {
            // A fixed web address is handed to an ACTION_VIEW intent. Returning true here skips
            // the superclass handler.
            Intent myintent = new Intent(Intent.ACTION_VIEW);
            myintent.setData(Uri.parse("https://play.google.com/store/apps/details?id=ru.galnerex.potrm_016"));
            startActivity(myintent);
            return true;
        } else if (id == R.id.play_market) {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse("https://play.google.com/store/apps/developer?id=ExampleDeveloper"));
            startActivity(intent);
            return true;
        } else if (id == R.id.exit) {
            // finish ends this activity, after which the call still falls through to super.
            finish();
        }
        return super.onOptionsItemSelected(item);
    }


    /**
     * Listeners below index into the local bookmarks array.
     */
    private void showBookmark(boolean stack) {

        // The push happens before the type is changed, so the stack entry describes the previous
        // screen, not the bookmark list.
        saveActionInStack(stack);
        // Marking the type lets onResume and onBackPressed rebuild this list when it is restored.
        nowDocument.type = Document.TYPE_BOOKMARK_MENU;

        // Kept final so the listeners below read this exact snapshot. The list is rebuilt after
        // every removal, which gives the new rows a fresh array.
        final Document[] bookmarks = bookmarkManager.getBookmarks();
        LinearLayout linearLayout =
                (LinearLayout)findViewById(R.id.layout_bookmarks);
        // Cleared first because showBookmark is called again after each removal and would
        // otherwise add duplicate rows.
        linearLayout.removeAllViews();

        // Row views carry their array index as id, so the click resolves to bookmarks[id] of this
        // particular listing.
        View.OnClickListener openBookmark = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int id = v.getId();
                Utils.openBookmark(MainActivity.this,bookmarks[id],
                        true,0);
            }
        };

        View.OnClickListener removeBookmark = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This id comes from the delete icon, set at 410 to the bookmark's own id field
                // rather than its array position, and is passed to remove as is.
                int id = v.getId();
                Log.d("remove",String.valueOf(id));
                bookmarkManager.remove(id);
                // Relists with false so a deletion does not add a history entry.
                showBookmark(false);
            }
        };

        for( int i = 0;i < bookmarks.length;i++) {
            View convertView = LayoutInflater.from(this).inflate(R.layout.bookmark,null);
            // The row's id is its array position, which the open listener uses to index bookmarks.
            convertView.setId(i);
            convertView.setOnClickListener(openBookmark);
            ((TextView)convertView.findViewById(R.id.bookmark_header)).
                    setTextColor(settings.textColor);
            ((TextView)convertView.findViewById(R.id.bookmark_header)).
                    setText(bookmarks[i].bookmarkName);
            ImageView imageView = (ImageView)convertView.findViewById(R.id.delete_bookmark);
            // The delete icon gets a separate id from its row, so the two listeners receive
            // different numbers from the same bookmark.
            imageView.setId(bookmarks[i].id);
            imageView.setOnClickListener(removeBookmark);

            ((LinearLayout)findViewById(R.id.layout_bookmarks)).addView(convertView);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if ((id == R.id.search_ok)) {
            Dialogs.closeDialog(Dialogs.ID_SEARCH);
            findViewById(R.id.progress_bar).setVisibility(View.VISIBLE);
            // The push happens before the search starts, so Back returns to the screen that was
            // showing when the search began.
            saveActionInStack(true);
            // The query is read before the field is cleared below, so the dialog opens empty next
            // time.
            String text = ((EditText)Dialogs.getDialog(
                    Dialogs.ID_SEARCH).findViewById(R.id.search_text)).getText().toString();
            SearchTask searchTask = new SearchTask(this,this);
            searchTask.execute(text);
            ((EditText)Dialogs.getDialog(
                    Dialogs.ID_SEARCH).findViewById(R.id.search_text)).setText("");
            InputMethodManager imm = (InputMethodManager)getSystemService(
                    Context.INPUT_METHOD_SERVICE);
            imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
        }
        else if (id == R.id.search_cancel) {
            Dialogs.closeDialog(Dialogs.ID_SEARCH);
            InputMethodManager imm = (InputMethodManager)getSystemService(
                    Context.INPUT_METHOD_SERVICE);
            imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
        }
        else if (id == R.id.bookmark_ok) {
            // The current scroll offset goes into the bookmark, so reopening it lands at the same
            // reading position. The name comes from the dialog field, which is then cleared.
            nowDocument.indexOf = findViewById(R.id.document_content).getScrollY();
            nowDocument.bookmarkName = ((EditText)Dialogs.getDialog(
                    Dialogs.ID_BOOKMARK).findViewById(R.id.bookmark_name)).getText().toString();
            ((EditText)Dialogs.getDialog(
                    Dialogs.ID_BOOKMARK).findViewById(R.id.bookmark_name)).setText("");
            bookmarkManager.saveBookmark(nowDocument);
            Dialogs.closeDialog(Dialogs.ID_BOOKMARK);
            InputMethodManager imm = (InputMethodManager)getSystemService(
                    Context.INPUT_METHOD_SERVICE);
            imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
        }
        else if (id == R.id.bookmark_cancel) {
            Dialogs.closeDialog(Dialogs.ID_BOOKMARK);
            InputMethodManager imm = (InputMethodManager)getSystemService(
                    Context.INPUT_METHOD_SERVICE);
            imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
        }
    }

    @Override
    public void onBackPressed() {
        // While history is not empty, Back replays the previous screen instead of leaving. Once it
        // is empty, the default behavior runs and normally closes the activity.
        if (documents.size() != 0) {
            // The popped entry becomes nowDocument, so onPause and later pushes work from the
            // restored screen.
            nowDocument = documents.pop();
            switch(nowDocument.type) {
                case Document.TYPE_FINDED: {
                    Utils.openFindedDocument(this,
                            nowDocument.fileName,
                            nowDocument.matchPosTextStart,
                            nowDocument.matchPosTextEnd,
                            false,
                            nowDocument.indexOf);
                    break;
                }
                case Document.TYPE_OPENED: {
                    Utils.openDocument(this, nowDocument.fileName,false,nowDocument.indexOf);
                    break;
                }
                // Search results are not kept in history, so the query is run again and the
                // progress bar is shown until the callback arrives.
                case Document.TYPE_RESULTS: {
                    findViewById(R.id.progress_bar).setVisibility(View.VISIBLE);
                    SearchTask searchTask = new SearchTask(this,this);
                    searchTask.execute(nowDocument.searchText);
                    break;
                }
                case Document.TYPE_BOOKMARK:{
                    Utils.openBookmark(this,nowDocument,false,nowDocument.indexOf);
                    break;
                }
                case Document.TYPE_BOOKMARK_MENU: {
                    setDisplay(DISPLAY_BOOKMARKS);
                    // false restores the list without pushing it again, otherwise Back would keep
                    // returning to the same screen.
                    showBookmark(false);
                    break;
                }
                // Other types, including TYPE_NOT, only restore nowDocument and leave the views
                // unchanged.
                default:break;
            }
        }
        else {
            super.onBackPressed();
        }

    }

    @Override
    public void onStop() {
        super.onStop();
        // Called after super.onStop so Dialogs can react to the activity no longer being visible.
        Dialogs.onStopDialogs();
    }

    @Override
    public void onResultSearch() {
        findViewById(R.id.progress_bar).setVisibility(View.GONE);
        setDisplay(DISPLAY_RESULT);
    }
    void setDisplay(int display) {
        ViewFlipper mainFlipper = (ViewFlipper)findViewById(R.id.flipper);
        // The direction is chosen by index. Moving to an equal or higher index uses the go_prev
        // pair applied crosswise, and a lower index uses the go_next pair as loaded. Example: from
        // DISPLAY_BOOKMARKS (2) to DISPLAY_RESULT (0) takes the second branch, while the first
        // call from DISPLAY_NOT (-1) always takes the first.
        if ( display >= nowDisplay) {

            Animation inAnimation =
                    AnimationUtils.loadAnimation(this, R.anim.go_prev_in);
            Animation outAnimation =
                    AnimationUtils.loadAnimation(this, R.anim.go_prev_out);
            // The pair is swapped here: the loaded out-animation becomes the flipper's
            // in-animation and the loaded in-animation becomes its out-animation.
            mainFlipper.setInAnimation(outAnimation);
            mainFlipper.setOutAnimation(inAnimation);
            mainFlipper.setDisplayedChild(display);
        }
        else if ( display < nowDisplay) {
            Animation inAnimation =
                    AnimationUtils.loadAnimation(this, R.anim.go_next_in);
            Animation outAnimation =
                    AnimationUtils.loadAnimation(this, R.anim.go_next_out);
            mainFlipper.setInAnimation(inAnimation);
            mainFlipper.setOutAnimation(outAnimation);
            mainFlipper.setDisplayedChild(display);
        }
        // Stored after switching so the next call compares against the screen now shown.
        nowDisplay = display;
    }


}
