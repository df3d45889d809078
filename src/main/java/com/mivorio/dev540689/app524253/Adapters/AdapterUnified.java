package com.mivorio.dev540689.app524253.Adapters;

import android.app.Activity;
import android.app.DownloadManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.core.os.ConfigurationCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.mivorio.dev540689.app524253.Activities.ActivityList;
import com.mivorio.dev540689.app524253.AdManager.AdManager;
import com.mivorio.dev540689.app524253.Adapters.Holder.HolderNative;
import com.mivorio.dev540689.app524253.DatabaseHelper.DatabaseUnified;
import com.mivorio.dev540689.app524253.Helper.AudioDownloadRepository;
import com.mivorio.dev540689.app524253.Helper.LanguageManager;
import com.mivorio.dev540689.app524253.Helper.TrackUnlockStore;
import com.mivorio.dev540689.app524253.Helper.Utils;
import com.mivorio.dev540689.app524253.Helper.ViewAnimations;
import com.mivorio.dev540689.app524253.Interfaces.OnPlayListListener;
import com.mivorio.dev540689.app524253.Models.AudioModel;
import com.mivorio.dev540689.app524253.R;
import com.mivorio.dev540689.app524253.Views.DownloadCircleButtonView;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import java.util.List;
import java.util.Locale;

/**
 * Español: Adaptador unificado para la lista de pistas de audio.
 * Maneja anuncios nativos, pistas bloqueadas, favoritos, descargas y animaciones.
 * * English: Unified adapter for the audio track list.
 * Handles native ads, locked tracks, favourites, downloads, and animations.
 */
public class AdapterUnified extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    // ==========================================
    // TYPES / TIPOS / TIPOS
    // ==========================================
    private static final int CONTENT_TYPE = 0;
    private static final int AD_TYPE = 1;

    // ==========================================
    // CONSTANTS / CONSTANTES / CONSTANTES
    // ==========================================
    private static final int ANIMATION_DURATION = 2000;

    // ==========================================
    // DEPENDENCIES / DEPENDENCIAS / DEPENDÊNCIAS
    // ==========================================
    private final Activity context;
    private final List<AudioModel> audioModels;
    private final AdManager adManager;
    private final DataSource dataSource;
    private final AudioDownloadRepository downloadRepository;
    private final TrackUnlockStore unlockStore;

    private LockedClickListener onLockedClickListener;

    // ==========================================
    // LISTENERS / OYENTES / OUVINTES
    // ==========================================
    private OnPlayListListener onPlayListListener;
    private DownloadClickListener onDownloadClickListener;
    private final DatabaseUnified databaseHelper;

    public interface DownloadClickListener {
        void onDownloadClick(AudioModel audioModel);
    }

    public interface LockedClickListener {
        void onLockedClick(AudioModel audioModel);
    }

    /**
     * This is the adapter position of the highlighted row, and NO_POSITION means none. updateData
     * does not reset it, so after new data the same index stays highlighted.
     */
    private int selectedPosition = RecyclerView.NO_POSITION;

    // ==========================================
    // ENUMS & INNER CLASSES / ENUM Y CLASES INTERNAS
    // ==========================================

    public enum DataSource {
        OFFLINE,
        ONLINE
    }

    /**
     * ViewHolder for standard audio list items.
     * ViewHolder para elementos de audio estándar.
     * ViewHolder para itens de áudio padrão.
     */
    public static class HolderList extends RecyclerView.ViewHolder {
        public TextView trackTitle;
        public TextView trackNumber;
        public TextView trackAya;
        public TextView trackType;
        public View trackMeta;
        public View trackLockedSubtitle;
        public ImageView trackImage;
        public ImageView trackFavourite;
        public ImageView trackLocked;
        public RelativeLayout favouriteAction;
        public ConstraintLayout trackPlay;
        public DownloadCircleButtonView downloadAction;

        HolderList(View itemView) {
            super(itemView);
            trackTitle = itemView.findViewById(R.id.trackTitle);
            trackNumber = itemView.findViewById(R.id.trackTitle1);
            trackAya = itemView.findViewById(R.id.trackTitle3);
            trackImage = itemView.findViewById(R.id.trackTitle4);
            trackFavourite = itemView.findViewById(R.id.trackFavourite);
            trackType = itemView.findViewById(R.id.trackType);
            trackLocked = itemView.findViewById(R.id.trackLocked);
            favouriteAction = itemView.findViewById(R.id.Favourite);
            trackPlay = itemView.findViewById(R.id.trackPlay);
            downloadAction = itemView.findViewById(R.id.downloadAction);
            trackMeta = itemView.findViewById(R.id.trackMeta);
            trackLockedSubtitle = itemView.findViewById(R.id.trackLockedSubtitle);
        }
    }

    /**
     * Español: Contenedor para almacenar y pasar datos de la pista de audio.
     * English: Container to store and pass audio track data.
     * Português: Contêiner para armazenar e passar dados da faixa de áudio.
     */
    private static class TrackData {
        final String trackName;
        final String trackNumber;
        final String trackEnglish;
        final String trackAya;
        final String imgMacMadina;
        final String imgName;
        final String trackPath;
        final int trackPosition;
        final int position;
        public int listType;

        TrackData(String trackName, String trackNumber, String trackEnglish,
                  String trackAya, String imgMacMadina, String imgName,
                  String trackPath, int trackPosition, int position, int listType) {
            this.trackName = trackName;
            this.trackNumber = trackNumber;
            this.trackEnglish = trackEnglish;
            this.trackAya = trackAya;
            this.imgMacMadina = imgMacMadina;
            this.imgName = imgName;
            this.trackPath = trackPath;
            this.trackPosition = trackPosition;
            this.position = position;
            this.listType = listType;
        }
    }

    // ==========================================
    // CONSTRUCTOR / CONSTRUCTOR / CONSTRUTOR
    // ==========================================

    public AdapterUnified(Activity context, List<AudioModel> audioModels,
                          AdManager adManager, DataSource dataSource) {
        this.context = context;
        this.audioModels = audioModels;
        this.adManager = adManager;
        this.dataSource = dataSource;
        // The repository exists only for ONLINE lists. A null repository disables download buttons
        // and makes refreshVisibleDownloadStates do nothing.
        this.downloadRepository = dataSource == DataSource.ONLINE
                ? new AudioDownloadRepository(context) : null;
        this.unlockStore = new TrackUnlockStore(context);
        // Español: Asignación de la base de datos según el origen de datos.
        // English: Assign the database based on the data source.
        // Português: Atribuir o banco de dados com base na fonte de dados.
        this.databaseHelper = new DatabaseUnified(context,
                dataSource == DataSource.OFFLINE ?
                        DatabaseUnified.DatabaseType.OFFLINE :
                        DatabaseUnified.DatabaseType.ONLINE);
    }

    // ==========================================
    // RECYCLERVIEW OVERRIDES / MÉTODOS BASE
    // ==========================================

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Español: Inflar el layout según el tipo de vista seleccionado.
        // English: Inflate the layout according to the selected view type.
        // Português: Inflar o layout de acordo com o tipo de visualização selecionado.
        if (viewType == AD_TYPE){
            return new HolderNative(LayoutInflater.from(parent.getContext()), parent);
        }
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_audio_track, parent, false);
        return new HolderList(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // Español: Vincular la vista según sea anuncio o contenido.
        // English: Bind the view according to whether it is an ad or content.
        // Português: Vincular a visualização conforme seja um anúncio ou conteúdo.
        if (holder.getItemViewType() == AD_TYPE) {
            bindNativeAd((HolderNative) holder);
        } else {
            bindTrackView((HolderList) holder, position);
        }
    }

    private void bindNativeAd(HolderNative adHolder) {
        // Español: Cargar el anuncio nativo en el contenedor.
        // English: Load the native ad into the container.
        // Português: Carregar o anúncio nativo no contêiner.
        if (adManager.isNativeNetworkAvailable()) {
            adManager.buildNativeRecyclerview(
                    adHolder.templateView,
                    adHolder.networkContainer,
                    adHolder.shimmer,
                    adHolder.bodyNative
            );
        }
    }

    private void bindTrackView(HolderList holder, int position) {
        // Español: Vincular los datos de la pista a la vista.
        // English: Bind track data to the view.
        // Português: Vincular os dados da faixa à visualização.
        AudioModel audioModel = audioModels.get(position);
        if (audioModel == null) return;

        // Español: Extraer datos en un objeto auxiliar.
        // English: Extract data into an auxiliary object.
        // Português: Extrair dados em um objeto auxiliar.
        TrackData trackData = extractTrackData(audioModel, position);

        // This runs on every bind, including the two rebinds triggered by setSelectedPosition.
        // Selecting a track therefore replays the animation on both rows.
        ViewAnimations.bounceInUp(holder.itemView, ANIMATION_DURATION);
        // Holders are recycled, so this must be set on every bind. Otherwise a highlight would
        // carry over to whichever row reuses the view.
        holder.trackPlay.setActivated(position == selectedPosition);
        setupTrackInfo(holder, trackData);

        // Only playable tracks get favourite and download controls; showLockedTrack hides both.
        if (unlockStore.canPlay(audioModel)) {
            showUnlockedTrack(holder, trackData, audioModel);
            setupFavoriteButton(holder, trackData);
            setupDownloadButton(holder, audioModel);
        } else {
            showLockedTrack(holder, audioModel);
        }
    }

    private void setupDownloadButton(HolderList holder, AudioModel audioModel) {
        // The button is shown only in ONLINE mode, where the repository exists, and only for paths
        // starting with "http", which also matches "https". Offline lists and local paths never
        // show it.
        if (downloadRepository == null || audioModel.getTrackPath() == null
                || !audioModel.getTrackPath().startsWith("http")) {
            holder.downloadAction.setVisibility(View.GONE);
            return;
        }
        holder.downloadAction.setVisibility(View.VISIBLE);
        AudioDownloadRepository.Entry entry = downloadRepository.find(audioModel.getTrackPath());
        // active is captured once, at bind time, and the click handler below reads this snapshot.
        // A status change only affects taps after the row is rebound, for example through
        // refreshVisibleDownloadStates.
        boolean active = entry != null && entry.isActive();
        // Español: Actualizar el arco según descarga activa, pendiente, pausada o fallida.
        // English: Update the ring according to active, pending, paused or failed download.
        // Português: Atualizar o arco conforme download ativo, pendente, pausado ou falhou.
        if (entry == null) {
            holder.downloadAction.showIdle();
        } else if (entry.status == DownloadManager.STATUS_PENDING) {
            holder.downloadAction.showWaiting();
        } else if (entry.status == DownloadManager.STATUS_PAUSED) {
            holder.downloadAction.showPaused();
        } else if (entry.status == DownloadManager.STATUS_RUNNING) {
            // DownloadManager reports the total size as unknown until the server supplies it.
            // Until then an indeterminate ring is shown instead of a percentage.
            if (entry.bytesTotal > 0) holder.downloadAction.showDownloading(entry.progress());
            else holder.downloadAction.showDownloadingUnknown();
        } else if (entry.status == DownloadManager.STATUS_SUCCESSFUL) {
            holder.downloadAction.showCompleted();
        } else {
            holder.downloadAction.showFailed();
        }
        // This chain maps status the same way as the ring chain above. Keep both in step when
        // adding or changing a state.
        int descriptionRes = entry == null ? R.string.download_audio :
                entry.status == DownloadManager.STATUS_SUCCESSFUL ? R.string.download_completed :
                        entry.status == DownloadManager.STATUS_PENDING ? R.string.download_pending :
                                entry.status == DownloadManager.STATUS_PAUSED ? R.string.download_paused :
                                        entry.status == DownloadManager.STATUS_RUNNING ? R.string.download_running :
                                                R.string.download_failed;
        holder.downloadAction.setContentDescription(context.getString(descriptionRes));
        holder.downloadAction.setOnClickListener(v -> {
            if (active) {
                Toast.makeText(context, descriptionRes, Toast.LENGTH_SHORT).show();
                return;
            }
            Utils.animateTapFeedback(v);
            if (onDownloadClickListener != null) onDownloadClickListener.onDownloadClick(audioModel);
        });
    }

    /**
     * This rebinds only the download button of rows currently attached to the RecyclerView.
     * Nothing goes through onBindViewHolder, so the bounce animation and favourite lookups do not
     * rerun on each progress update.
     */
    public void refreshVisibleDownloadStates(RecyclerView recyclerView) {
        if (downloadRepository == null) return;
        for (int i = 0; i < recyclerView.getChildCount(); i++) {
            RecyclerView.ViewHolder holder = recyclerView.getChildViewHolder(recyclerView.getChildAt(i));
            // Holders that are being removed, or not yet laid out after a data change, report
            // NO_POSITION and are skipped. The size check also skips indexes beyond a list that
            // has shrunk.
            int position = holder.getBindingAdapterPosition();
            if (holder instanceof HolderList && position != RecyclerView.NO_POSITION
                    && position < audioModels.size()) {
                AudioModel audioModel = audioModels.get(position);
                // Locked rows keep the download button hidden, matching showLockedTrack.
                if (unlockStore.canPlay(audioModel)) {
                    setupDownloadButton((HolderList) holder, audioModel);
                } else {
                    ((HolderList) holder).downloadAction.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Español: Método auxiliar para extraer datos del modelo.
     * English: Helper method to extract data from the model.
     * Português: Método auxiliar para extrair dados do modelo.
     */
    private TrackData extractTrackData(AudioModel audioModel, int position) {
        // listType is stored with trackPath as the favourites key. Every offline track gets 1. An
        // online model keeps 8 only if it says 8; any other online value becomes 0. For example,
        // an online model with listType 3 is saved and looked up as 0.
        int listType = dataSource == DataSource.OFFLINE
                ? ActivityList.TYPE_OFFLINE
                : audioModel.getListType() == ActivityList.TYPE_DYNAMIC_ONLINE
                        ? ActivityList.TYPE_DYNAMIC_ONLINE : ActivityList.TYPE_ONLINE;
        return new TrackData(
                audioModel.getTrackName(),
                audioModel.getTrackNumber(),
                audioModel.getTrackEnglish(),
                audioModel.getTrackAya(),
                audioModel.getImgMacAndMadina(),
                audioModel.getImgName(),
                audioModel.getTrackPath(),
                audioModel.getPosition(),
                position,
                listType
        );
    }

    /**
     * Español: Configurar la información visual de la pista (nombre, título, tipo y carátula).
     * English: Configure the visual info of the track (name, title, type, and artwork).
     * Português: Configurar as informações visuais da faixa (nome, título, tipo e capa).
     */
    private void setupTrackInfo(HolderList holder, TrackData trackData) {
        holder.trackTitle.setText(displayName(trackData));
        holder.trackNumber.setText(trackData.trackNumber);
        holder.trackAya.setText(trackData.trackAya);
        String origin = LanguageManager.surahOrigin(context, trackData.imgMacMadina);
        // An empty origin hides the label entirely, while a non-empty one gets a trailing " ·"
        // separator.
        holder.trackType.setText(origin.isEmpty() ? "" : origin + " ·");
        holder.trackType.setVisibility(origin.isEmpty() ? View.GONE : View.VISIBLE);
        holder.trackMeta.setVisibility(TextUtils.isEmpty(trackData.trackAya) ? View.GONE : View.VISIBLE);
        loadImageWithGlide(holder.trackImage, trackData.imgMacMadina);
    }

    private String displayName(TrackData trackData) {
        // Only the first configured locale is checked. An English locale shows trackEnglish,
        // falling back to trackName when that is empty; any other language shows trackName.
        Locale locale = ConfigurationCompat.getLocales(context.getResources().getConfiguration()).get(0);
        String name = locale != null && "en".equals(locale.getLanguage())
                ? trackData.trackEnglish : trackData.trackName;
        return TextUtils.isEmpty(name) ? trackData.trackName : name;
    }

    /**
     * Español: Cargar la imagen con Glide usando caché en disco y una imagen de error.
     * English: Load the image with Glide using disk cache and an error image.
     * Português: Carregar a imagem com Glide usando cache em disco e uma imagem de erro.
     */
    private void loadImageWithGlide(ImageView imageView, String imageUrl) {
        Glide.with(context)
                .load(imageUrl)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .error(R.drawable.progress_player)
                .into(imageView);
    }

    /**
     * Español: Configurar la vista cuando la pista está desbloqueada.
     * English: Configure the view when the track is unlocked.
     * Português: Configurar a visualização quando a faixa está desbloqueada.
     */
    private void showUnlockedTrack(HolderList holder, TrackData trackData, AudioModel audioModel) {
        holder.favouriteAction.setVisibility(View.VISIBLE);
        holder.trackFavourite.setVisibility(View.VISIBLE);
        holder.trackLocked.setVisibility(View.GONE);
        holder.trackLockedSubtitle.setVisibility(View.GONE);
        holder.trackMeta.setVisibility(TextUtils.isEmpty(trackData.trackAya) ? View.GONE : View.VISIBLE);

        holder.trackPlay.setVisibility(View.VISIBLE);
        holder.trackPlay.setContentDescription(displayName(trackData));
        holder.trackPlay.setOnClickListener(v -> {
            Utils.animateTapFeedback(v);
            // Selection moves before the listener is called, so the highlight changes even when no
            // listener is set.
            setSelectedPosition(trackData.position);
            if (onPlayListListener != null) {
                onPlayListListener.onPlayListClick(v, audioModel, trackData.trackPosition, trackData.listType);
            }
        });
        // Taps anywhere on the row go through trackPlay, so selection and the play callback follow
        // a single path.
        holder.itemView.setOnClickListener(v -> holder.trackPlay.performClick());
    }

    /**
     * Español: Configurar la vista cuando la pista está bloqueada (oculta favorito y descarga).
     * English: Configure the view when the track is locked (hides favourite and download).
     * Português: Configurar a visualização quando a faixa está bloqueada (oculta favorito e download).
     */
    private void showLockedTrack(HolderList holder, AudioModel audioModel) {
        holder.favouriteAction.setVisibility(View.GONE);
        holder.trackFavourite.setVisibility(View.GONE);
        holder.downloadAction.setVisibility(View.GONE);
        holder.trackLocked.setVisibility(View.VISIBLE);
        holder.trackMeta.setVisibility(View.GONE);
        holder.trackLockedSubtitle.setVisibility(View.VISIBLE);
        holder.trackPlay.setContentDescription(context.getString(R.string.list_item_subtitle_locked));
        // The play area, lock icon and whole row share one listener, so any tap on a locked row
        // reports a locked click.
        View.OnClickListener lockedClick = v -> {
            Utils.animateTapFeedback(v);
            if (onLockedClickListener != null) {
                onLockedClickListener.onLockedClick(audioModel);
            }
        };
        holder.trackPlay.setOnClickListener(lockedClick);
        holder.trackLocked.setOnClickListener(lockedClick);
        holder.itemView.setOnClickListener(lockedClick);
    }

    /**
     * Español: Configura el botón favorito y su acción de clic.
     * English: Configures the favorite button and its click action.
     * Português: Configura o botão de favorito e sua ação de clique.
     */
    private void setupFavoriteButton(HolderList holder, TrackData trackData) {
        updateFavoriteButtonIcon(holder, isBookmarked(trackData.trackPath, trackData.listType));

        holder.favouriteAction.setOnClickListener(v -> {
            Utils.animateTapFeedback(v);
            toggleFavoriteStatus(holder, trackData);
        });
    }

    /**
     * Español: Actualiza el icono del botón favorito según su estado.
     * English: Updates the favorite button icon according to its state.
     * Português: Atualiza o ícone do botão de favorito de acordo com seu estado.
     */
    private void updateFavoriteButtonIcon(HolderList holder, boolean isFavorite) {
        holder.trackFavourite.setImageResource(isFavorite ? R.drawable.ic_favorite : R.drawable.ic_favorite_border);
        holder.trackFavourite.setColorFilter(ContextCompat.getColor(context, isFavorite
                ? R.color.reference_list_favorite_active : R.color.primary_blue));
    }

    private void setSelectedPosition(int position) {
        // Selecting the row that is already selected returns early, so repeated taps cause no
        // rebind.
        if (selectedPosition == position) {
            return;
        }
        int previousSelectedPosition = selectedPosition;
        selectedPosition = position;
        // The first selection has no previous row to clear.
        if (previousSelectedPosition != RecyclerView.NO_POSITION) {
            notifyItemChanged(previousSelectedPosition);
        }
        // Both rows are rebound, and bindTrackView moves the activated state from the old row to
        // the new one.
        notifyItemChanged(position);
    }

    /**
     * Español: Alterna el estado de favorito (agregar o eliminar).
     * English: Toggles the favorite status (add or remove).
     * Português: Alterna o status de favorito (adicionar ou remover).
     */
    private void toggleFavoriteStatus(HolderList holder, TrackData trackData) {
        // Favourite state is read from the database at tap time, not from the icon. A change made
        // outside this row still toggles correctly.
        if (isBookmarked(trackData.trackPath, trackData.listType)) {
            removeFromFavorites(holder, trackData);
        } else {
            addToFavorites(holder, trackData);
        }
    }

    /**
     * Español: Elimina la pista de la base de datos de favoritos.
     * English: Removes the track from the favorites database.
     * Português: Remove a faixa do banco de dados de favoritos.
     */
    private void removeFromFavorites(HolderList holder, TrackData trackData) {
        // The toast uses trackName, not the language-dependent displayName.
        String title = trackData.trackName;

        // The icon and toast change only when the database reports success; otherwise the row is
        // left as it was.
        if (databaseHelper.removeFavorite(trackData.trackPath, trackData.listType)) {
            updateFavoriteButtonIcon(holder, false);
            showRemovalToast(title);
        }
    }

    /**
     * Español: Agrega la pista a la base de datos de favoritos.
     * English: Adds the track to the favorites database.
     * Português: Adiciona a faixa ao banco de dados de favoritos.
     */
    private void addToFavorites(HolderList holder, TrackData trackData) {
        String title = trackData.trackName;

        // The favourite is stored and later matched by trackPath together with listType.
        if (databaseHelper.addFavourite(title, trackData.trackNumber, trackData.trackEnglish,
                trackData.trackAya, trackData.imgMacMadina, trackData.imgName,
                trackData.trackPath, trackData.listType)) {
            updateFavoriteButtonIcon(holder, true);
            showAdditionToast(title);
        }
    }

    private void showRemovalToast(String title) {
        String message = context.getString(R.string.remove_favourite) + " "
                + title + " "
                + context.getString(R.string.remove_favourite_from);
        showToast(message);
    }

    private void showAdditionToast(String title) {
        String message = context.getString(R.string.add_favourite) + " "
                + title + " "
                + context.getString(R.string.add_favourite_to);
        showToast(message);
    }

    private void showToast(String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    // ==========================================
    // HELPER METHODS / MÉTODOS AUXILIARES
    // ==========================================

    @Override
    public int getItemCount() {
        return audioModels != null ? audioModels.size() : 0;
    }

    @Override
    public int getItemViewType(int position) {
        // Español: Determinar el tipo según si hay un anuncio.
        // English: Determine type based on whether there is an ad.
        // Português: Determinar o tipo com base em se há um anúncio.
        return (audioModels != null && position < audioModels.size()
                && adManager.isNativeNetworkAvailable()
                && audioModels.get(position).hasNativeAd())
                ? AD_TYPE
                : CONTENT_TYPE;
    }

    private boolean isBookmarked(String trackPath, int listType) {
        return databaseHelper.isFavorite(trackPath, listType);
    }

    // ==========================================
    // PUBLIC METHODS / MÉTODOS PÚBLICOS
    // ==========================================

    public void setOnPlayListListener(OnPlayListListener listener) {
        this.onPlayListListener = listener;
    }

    public void setOnDownloadClickListener(DownloadClickListener listener) {
        this.onDownloadClickListener = listener;
    }

    public void setOnLockedClickListener(LockedClickListener listener) {
        this.onLockedClickListener = listener;
    }

    /**
     * A null argument leaves the list unchanged. The contents are copied into the list received in
     * the constructor, so that caller-owned list is modified in place.
     */
    public void updateData(List<AudioModel> newData) {
        if (newData != null) {
            audioModels.clear();
            audioModels.addAll(newData);
            notifyDataSetChanged();
        }
    }
}
